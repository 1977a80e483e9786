/*
 * Converts between the application's stock and order model and the Interactive Brokers client
 * types. createContract re-reads a stock from the repository and fills an IB Contract from its
 * stored IB identifiers. Where those are missing it falls back on getExchangeName and getSecType,
 * which derive the exchange and security type from the stock's exchange id and segment type. The
 * static to/from methods translate order actions, order types, time-in-force values and order
 * statuses in each direction, defaulting unmatched values to market, DAY or null. The overridden
 * methods supply the order-type lists and labels that the broker layer shows.
 */
package com.garverel.axialfinance.trading.interactivebrokers;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.broker.BrokerAbstract;
import com.garverel.broker.BrokerController;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.ib.client.Contract;
import com.ib.client.OrderStatus;
import com.ib.client.OrderType;
import com.ib.client.Types;

public class IbBroker extends BrokerAbstract {
	/**
	 * @see com.garverel.broker.BrokerAbstract#getBrokerNumber()
	 */
	@Override
	public int getBrokerNumber() {
		return 1;
	}

	/**
	 * @see com.garverel.broker.BrokerAbstract#getController()
	 */
	@Override
	public BrokerController getController() {
		// A new controller is built on each call; nothing is cached here.
		return new InteractiveBrokersController();
	}

	/**
	 * get the IB contract of a stock, using the stock as stored in the repository.
	 * 
	 * @param requestedStock
	 * @return IB contract
	 */
	public static Contract createContract(Stock requestedStock) {
		// The stock is re-read by id so that the IB identifiers stored in the repository are used;
		// the passed stock is still consulted below for its exchange id and mnemo.
		Stock stock = StockRepository.getInstance().getStockById(requestedStock.getId());
		Contract ibContract = new Contract();

		// An explicit "IB.exc" identifier wins over the exchange derived from the exchange id,
		// which is "0" when that id is not mapped.
		if (stock.getId("IB.exc") != null) {
			ibContract.exchange(stock.getId("IB.exc"));
		} else {
			ibContract.exchange(getExchangeName(stock));
		}
		ibContract.secType(getSecType(stock));
		// The conid comes from "IB.conid" when present, otherwise from the "IB" identifier; the
		// conid still being 0 afterwards decides the symbol choice further down.
		if (stock.getId("IB.conid") != null) {
			try {
				// A value such as "abc" throws NumberFormatException and is ignored, leaving conid
				// 0, and the "IB" fallback is not tried in that case.
				ibContract.conid(Integer.parseInt(stock.getId("IB.conid")));
			} catch (Exception e) {
			}
		} else {
			// fall back to the default IB id, read as the conid
			if (stock.getId("IB") != null) {
				try {
					ibContract.conid(Integer.parseInt(stock.getId("IB")));
				} catch (Exception e) {
					// do nothing conid is optional
				}
			}
		}

		// Derivatives take symbol and local symbol straight from the stored IB identifiers,
		// whatever the conid.
		if (StockClassifier.isDerivative(stock)) {
			ibContract.symbol(stock.getId("IB.symbol"));
			ibContract.localSymbol(stock.getId("IB.localname"));
		} else if (SegmentType.FRX.equals(stock.getSegment().getType())) {
			String ID = stock.getId("IB.symbol");
			// Forex keeps only the first three characters of "IB.symbol", e.g. "EURUSD" gives
			// "EUR"; a missing or shorter value leaves the symbol unset.
			if (ID != null && ID.length() >= 3) {
				ibContract.symbol(ID.substring(0, 3));
			}
			ibContract.localSymbol(stock.getId("IB.localname"));
		} else {
			// without a conid, exchanges 21, 22 and 23 use the mnemo of the requested stock
			if (ibContract.conid() != 0
					|| !(requestedStock.getExchange().getId() == 21 || requestedStock.getExchange().getId() == 22 || requestedStock.getExchange().getId() == 23)) {
				// Reached when a conid was set or when the requested stock's exchange id is not
				// 21, 22 or 23.
				ibContract.symbol(stock.getId("IB.symbol"));
				ibContract.localSymbol(stock.getId("IB.localname"));
			} else {
				// Only for exchange ids 21 to 23 with conid still 0: the passed stock's mnemo, not
				// the repository copy, becomes the symbol and no local symbol is set.
				ibContract.symbol(requestedStock.getMnemo());
			}
		}

		// Expiry, right and multiplier are always set blank, whatever the segment, futures and
		// options included.
		ibContract.lastTradeDateOrContractMonth("");
		ibContract.right("");

		ibContract.multiplier("");
		return ibContract;
	}

	@Override
	public OrderType2[] getSupportedOrderTypes() {
		// MOO, MKT_PRT and TRAIL_LIMIT appear in getOtherOrderTypes but not in this list.
		return new OrderType2[] { OrderType2.LMT, OrderType2.MKT, OrderType2.MTL, OrderType2.STP, OrderType2.STP_LMT, OrderType2.MIT,
				OrderType2.LIT, OrderType2.TRAIL, OrderType2.REL, OrderType2.MOC, OrderType2.LOC };
	}

	@Override
	public OrderType2[] getOrderTypes() {
		// Together with getOtherOrderTypes this covers every type in getSupportedOrderTypes.
		return new OrderType2[] { OrderType2.LMT, OrderType2.MKT, OrderType2.MTL, OrderType2.STP, OrderType2.STP_LMT };
	}

	@Override
	public OrderType2[] getOtherOrderTypes() {
		return new OrderType2[] { OrderType2.LIT, OrderType2.LOC, OrderType2.MIT, OrderType2.MOC, OrderType2.MOO, OrderType2.MKT_PRT,
				OrderType2.REL, OrderType2.TRAIL, OrderType2.TRAIL_LIMIT };
	}

	@Override
	public String getNotificationLabel(OrderAction action) {
		// Only the side is labelled: opening long and closing short both buy, the other two sell,
		// and any other action gives an empty string.
		switch (action) {
		case OPEN_LONG:
			return "BUY";
		case CLOSE_LONG:
			return "SELL";
		case CLOSE_SHORT:
			return "BUY";
		case OPEN_SHORT:
			return "SELL";
		default:
			return "";
		}
	}

	@Override
	public String getContractLabel(OrderType2 type) {
		// IB order-type codes; ATP is sent under the market code, several codes differ from the
		// enum names (STP_LMT gives "STPLMT", TRAIL_LIMIT gives "TRAIL LIMIT"), and types without
		// a case give "?".
		switch (type) {
		case MKT:
			return "MKT";
		case ATP:
			return "MKT";
		case LMT:
			return "LMT";
		case STP:
			return "STP";
		case STP_LMT:
			return "STPLMT";
		case PEG_MKT:
			return "PEGMKT";
		case TRAIL:
			return "TRAIL";
		case REL:
			return "REL";
		case VWAP:
			return "VWAP";
		case LIT:
			return "LIT";
		case MIT:
			return "MIT";
		case LOC:
			return "LOC";
		case MOC:
			return "MOC";
		case MOO:
			return "MOO";
		case MKT_PRT:
			return "MKT_PRT";
		case MTL:
			return "MTL";
		case PEG_STK:
			return "PEG STK";
		case PEG_PRM:
			return "PEG PRM";
		case TRAIL_LIMIT:
			return "TRAIL LIMIT";
		default:
			return "?";
		}
	}

	@Override
	public String getOrderTypeLabel(OrderType2 orderType) {
		// Display names; VWAP keeps its code, and types without a case, such as ATP, show "?".
		switch (orderType) {
		case MKT:
			return "Market";
		case LMT:
			return "Limit";
		case STP:
			return "Stop";
		case STP_LMT:
			return "Stop Limit";
		case PEG_MKT:
			return "Pegged to Market";
		case TRAIL:
			return "Trailing Stop";
		case REL:
			return "Relative";
		case VWAP:
			return "VWAP";
		case LIT:
			return "Limit if Touched";
		case MIT:
			return "Market if Touched";
		case LOC:
			return "Limit on Close";
		case MOC:
			return "Market on Close";
		case MOO:
			return "Market on Open";
		case MKT_PRT:
			return "Market with Protection";
		case MTL:
			return "Market to Limit";
		case PEG_STK:
			return "Pegged to Stock";
		case PEG_PRM:
			return "Pegged-to-Primary";
		case TRAIL_LIMIT:
			return "Trailing Stop Limit";
		default:
			return "?";
		}
	}

	/** Buying actions (open long, close short) are BUY, the others SELL. */
	public static Types.Action toIbAction(OrderAction action) {
		return action.isBuy() ? Types.Action.BUY : Types.Action.SELL;
	}

	/**
	 * Inverse of {@link #fromIbOrderType(OrderType)}; types that IB does not know are sent as
	 * market orders.
	 */
	public static OrderType toIbOrderType(OrderType2 type) {
		// MKT, ATP and MOO have no case and fall to OrderType.MKT, so MOO sent this way and read
		// back with fromIbOrderType comes back as MKT.
		switch (type) {
		case LMT:
			return OrderType.LMT;
		case STP:
			return OrderType.STP;
		case STP_LMT:
			return OrderType.STP_LMT;
		case PEG_MKT:
			return OrderType.PEG_MKT;
		case TRAIL:
			return OrderType.TRAIL;
		case TRAIL_LIMIT:
			return OrderType.TRAIL_LIMIT;
		case REL:
			return OrderType.REL;
		case VWAP:
			return OrderType.VWAP;
		case LIT:
			return OrderType.LIT;
		case MIT:
			return OrderType.MIT;
		case LOC:
			return OrderType.LOC;
		case MOC:
			return OrderType.MOC;
		case MKT_PRT:
			return OrderType.MKT_PRT;
		case MTL:
			return OrderType.MTL;
		case PEG_STK:
			return OrderType.PEG_STK;
		case PEG_PRM:
			// The IB enum spells this PEG_PRIM while the local enum uses PEG_PRM.
			return OrderType.PEG_PRIM;
		default:
			return OrderType.MKT;
		}
	}

	/** Inverse of {@link #fromIbTimeInForce(Types.TimeInForce)}; other validities are sent as DAY. */
	public static Types.TimeInForce toIbTimeInForce(TimeInForce tif) {
		switch (tif) {
		case TILL_DATE:
			return Types.TimeInForce.GTD;
		case TILL_CANCEL:
			return Types.TimeInForce.GTC;
		default:
			return Types.TimeInForce.DAY;
		}
	}

	public static OrderType2 fromIbOrderType(OrderType ibOrderType) {
		// Any IB type without a case comes back as MKT.
		switch (ibOrderType) {
		case MKT:
			return OrderType2.MKT;
		case LMT:
			return OrderType2.LMT;
		case STP:
			return OrderType2.STP;
		case STP_LMT:
			return OrderType2.STP_LMT;
		case PEG_MKT:
			return OrderType2.PEG_MKT;
		case TRAIL:
			return OrderType2.TRAIL;
		case TRAIL_LIMIT:
			return OrderType2.TRAIL_LIMIT;
		case REL:
			return OrderType2.REL;
		case VWAP:
			return OrderType2.VWAP;
		case LIT:
			return OrderType2.LIT;
		case MIT:
			return OrderType2.MIT;
		case LOC:
			return OrderType2.LOC;
		case MOC:
			return OrderType2.MOC;
		case MKT_PRT:
			return OrderType2.MKT_PRT;
		case MTL:
			return OrderType2.MTL;
		case PEG_STK:
			return OrderType2.PEG_STK;
		case PEG_PRIM:
			return OrderType2.PEG_PRM;
		default:
			return OrderType2.MKT;
		}
	}

	@Override
	public String getStatusLabel(OrderStatus2 orderStatus2) {
		// Labels come from the localized message bundle by key; statuses without a case give null.
		switch (orderStatus2) {
		case PREPARED:
			return Messages.getLocalizedString("lib.status.prepared");
		case SAISI:
			return Messages.getLocalizedString("lib.status.seized");
		case PRE_SUBMITTED:
			return Messages.getLocalizedString("lib.status.presubmited");
		case SUBMITTED:
			return Messages.getLocalizedString("lib.status.submited");
		case PARTLY_FILLED:
			return Messages.getLocalizedString("lib.status.part.exec");
		case FILLED:
			return Messages.getLocalizedString("lib.status.executed");
		case COMPTABILISE:
			return Messages.getLocalizedString("lib.status.recorded");
		case PENDING_CANCEL:
			return Messages.getLocalizedString("lib.status.pend.cancel");
		case CANCELLED:
			return Messages.getLocalizedString("lib.status.cancelled");
		case ACQUITE:
			return Messages.getLocalizedString("lib.status.on.the.mkt");
		case REJECTED:
			return Messages.getLocalizedString("lib.status.rejected");
		case INACTIVE:
			return Messages.getLocalizedString("lib.status.inactif");
		case ERRONEOUS:
			return Messages.getLocalizedString("lib.status.erroneous");
		case RESERVED:
			return Messages.getLocalizedString("lib.status.reserved");
		case FROZEN:
			return Messages.getLocalizedString("lib.status.frozen");
		default:
			return null;
		}
	}

	@Override
	public TimeInForce[] getTimeInForces() {
		// The same three values that getTimeInForceLabel and isStockTradable accept; any other
		// value gets "?" and false there.
		return new TimeInForce[] { TimeInForce.DAY, TimeInForce.TILL_DATE, TimeInForce.TILL_CANCEL };
	}

	@Override
	public String getTimeInForceLabel(TimeInForce stock) {
		switch (stock) {
		case DAY:
			return "DAY";

		case TILL_DATE:
			return "GTD";
		case TILL_CANCEL:
			return "GTC";
		default:
			return "?";
		}
	}

	public static TimeInForce fromIbTimeInForce(Types.TimeInForce ibTIF) {
		// Inverse of toIbTimeInForce for DAY, GTD and GTC; any other IB validity is read as DAY.
		switch (ibTIF) {
		case DAY:
			return TimeInForce.DAY;

		case GTD:
			return TimeInForce.TILL_DATE;
		case GTC:
			return TimeInForce.TILL_CANCEL;
		default:
			return TimeInForce.DAY;
		}
	}

	@Override
	public boolean isStockTradable(TimeInForce stock) {
		// Every time-in-force listed by getTimeInForces is tradable; anything else is not.
		switch (stock) {
		case DAY:
			return true;
		case TILL_DATE:
			return true;
		case TILL_CANCEL:
			return true;
		default:
			return false;
		}
	}

	private static Types.SecType getSecType(Stock stock) {

		// The security type depends on the segment type alone: FUT gives FUT, FRX gives CASH, COM,
		// IND and ROC give IND, OPT and WAR give OPT, and every other segment, unlisted ones
		// included, gives STK.
		SegmentType ats = stock.getSegment().getType();

		if (SegmentType.ACT.equals(ats)) {
			return Types.SecType.STK;
		} else if (SegmentType.FUT.equals(ats)) {
			return Types.SecType.FUT;
		} else if (SegmentType.TRA.equals(ats)) {
			return Types.SecType.STK;
		} else if (SegmentType.FRX.equals(ats)) {
			return Types.SecType.CASH;
		} else if (SegmentType.BSO.equals(ats)) {
			return Types.SecType.STK;
		} else if (SegmentType.CER.equals(ats)) {
			return Types.SecType.STK;
		} else if (SegmentType.COM.equals(ats)) {
			return Types.SecType.IND;
		} else if (SegmentType.ETC.equals(ats)) {
			return Types.SecType.STK;
		} else if (SegmentType.IND.equals(ats)) {
			return Types.SecType.IND;
		} else if (SegmentType.OBL.equals(ats)) {
			return Types.SecType.STK;
		} else if (SegmentType.OPT.equals(ats)) {
			return Types.SecType.OPT;
		} else if (SegmentType.WAR.equals(ats)) {
			return Types.SecType.OPT;
		} else if (SegmentType.ROC.equals(ats)) {
			return Types.SecType.IND;
		} else if (SegmentType.OPV.equals(ats)) {
			return Types.SecType.STK;		
		} else {

			return Types.SecType.STK;
		}
	}

	private static String getExchangeName(Stock stock) {
		// The exchange id, held here as securityId, picks the IB exchange code; ids 1, 24 and 51
		// also look at the segment.
		long securityId = stock.getExchangeId();

		// Id 1 gives SBF for ACT, BSO, TRA, IND and WAR and MONEP for FUT and OPT; any other
		// segment falls into the switch, which has no case 1, and ends at "0".
		if (1 == securityId) {
			if (stock.isType(SegmentType.ACT, SegmentType.BSO, SegmentType.TRA, SegmentType.IND, SegmentType.WAR))
				return "SBF";
			else if (stock.isType(SegmentType.FUT, SegmentType.OPT))
				return "MONEP";
		}

		switch ((int) securityId) {
		case 2:
			return "SBVM";
		case 3:
			return "AEB";
		case 4:
			return "BVL";
		case 5:
			return "IBIS";
		case 7:
			return "BM";
		case 8:
			return "EBS";
		case 9:
			return "BVME";
		case 10:
			return "LSE";
		case 12:
			return "ISED";
		case 13:
			return "SFB";
		case 15:
			return "OSE";
		case 16:
			return "CPH";
		case 17:
			return "LUX";
		case 18:
			return "VSE";
		case 19:
			return "ATH";
		case 20:
			return "EUREX";
		case 21:
			return "NYSE";
		case 22:
			return "ISLAND";
		case 23:
			return "AMEX";
		case 24:
			// exchange depends on the segment
			int segmentId = stock.getSegmentId();
			// Segment ids 110, 156, 158 and 160 give CME, and 155, 157, 159 and 161 give GLOBEX;
			// any other segment breaks out of the switch and yields "0".
			if (segmentId == 110 || segmentId == 156 || segmentId == 158 || segmentId == 160)
				return "CME";
			else if (segmentId == 155 || segmentId == 157 || segmentId == 159 || segmentId == 161)
				return "GLOBEX";
			break;
		case 25:
			return "TSE";
		case 27:
			return "TSE.JPN";
		case 28:
			return "OSE.JPN";
		case 31:
			return "SGX";
		case 32:
			return "SEHK";
		case 33:
			return "SHSE";
		case 34:
			return "ASX";

		case 40:
			return "MEXI";

		case 43:
			return "IDEALPRO";
		case 45:
			return "NYMEX";

		case 51:
			// returns Liffes depending of the segment.
			if (stock.getSegmentId() == 112)
				return "LIFFE_NF";
			// Segment 112 gives LIFFE_NF; every other segment under id 51 gives LIFFE.
			return "LIFFE";
		}

		// Unmapped exchange ids give the string "0", which createContract sets as the exchange
		// unless "IB.exc" is stored.
		return "0";
	}

	public static OrderStatus2 fromIbOrderStatus(OrderStatus ibOrderStatus) {
		// Cancelled and ApiCancelled both become CANCELLED; IB statuses without a case are printed
		// to standard output and return null.
		switch (ibOrderStatus) {
		case PendingSubmit:
			return OrderStatus2.PREPARED;
		case PendingCancel:
			return OrderStatus2.PENDING_CANCEL;
		case PreSubmitted:
			return OrderStatus2.PRE_SUBMITTED;
		case Submitted:
			return OrderStatus2.SUBMITTED;
		case Cancelled:
			return OrderStatus2.CANCELLED;
		case ApiCancelled:
			return OrderStatus2.CANCELLED;
		case Filled:
			return OrderStatus2.FILLED;	
		case Inactive:
			return OrderStatus2.INACTIVE;
		default:
			System.out.println("Statut d'ordre non reconnu : " + ibOrderStatus);
			return null;
		}
	}
}
