/*
 * Connects the order flow to an in-process BrokerSimulator, whose listener is this object.
 * Outgoing orders arrive through the two-argument onOrder, where they are numbered and submitted,
 * or scheduled for cancel. The five-argument onOrder turns an execution report into a fill event
 * and pushes the order to PortfolioController. Connection state is whatever
 * simulator.isCancelPending() reports. connect() announces OPEN, loads the single simulated
 * account and selects it by id "001". All notifications pass through the BrokerRepository and
 * BrokerEventDispatcher singletons.
 */
package com.garverel.axialfinance.trading.brokers.simulator;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.log.BrokerSimulator;
import com.garverel.axialfinance.log.TradeListener;
import com.garverel.axialfinance.persistence.PortfolioSimulDao;
import com.garverel.broker.BrokerController;
import com.garverel.broker.BrokerEvent;
import com.garverel.broker.BrokerEventDispatcher;
import com.garverel.broker.BrokerInfoPopup;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.portfolio.Portfolio;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.broker.portfolio.Position2;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.streaming.RecapRepository;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class SimulatorBrokerController extends BrokerController implements TradeListener {

	private BrokerSimulator simulator;
	// The simulator numbers each order it receives, as a broker does: Order2 equality and the book rely on it.
	private final AtomicInteger lastOrderId = new AtomicInteger();

	/**
	 * Installing SimulatorAccountLoader here replaces whatever account source the repository held,
	 * so the later load in connect() fills in the fixed simulated account.
	 */
	public SimulatorBrokerController() {
		super();
		simulator = new BrokerSimulator();
		simulator.setListener(this);
		BrokerRepository.getInstance().setAccountSource(new SimulatorAccountLoader());
	}

	@Override
	protected String getName() {
		return "Axial";
	}

	/**
	 * Accounts must be loaded before the lookup by "001", since that id only exists once
	 * SimulatorAccountLoader has filled its list.
	 */
	@Override
	public void connect() throws IOException {
		simulator.getStatus();
		BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.OPEN);
		BrokerRepository.getInstance().getAccountSource().load();
		// on choisit le seul compte disponible
		BrokerEventDispatcher.getInstance().notifyAccountSelected(
			this, BrokerRepository.getInstance().getAccountSource().findAccountById("001")
		);
	}

	@Override
	public void disconnect() {
		simulator.getMultiplier();
		BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.CLOSE);
	}

	/**
	 * Connected means simulator.isCancelPending() is true. ensureConnected uses the same test, so
	 * the two must change together.
	 */
	@Override
	public boolean isConnected() {
		return simulator.isCancelPending();
	}

	/**
	 * On an already connected session this skips connect(), so its OPEN notification and account
	 * selection are not repeated for each order.
	 */
	private void ensureConnected() throws IOException {
		if (!simulator.isCancelPending()) {
			connect();
		}
	}

	@Override
	public Portfolio getPortfolio() {
		Portfolio p = new Portfolio();
		p.setId(configuration.getInt("ptf.manager.select.id", -1));
		BrokerEventDispatcher.getInstance().getCurrentAccount();
		p.setNom(BrokerRepository.getInstance().getBroker().getLabel());
		return p;
	}

	@Override
	public void onOrder(Object origin, Order2 order) {
		try {
			ensureConnected();
		} catch (IOException ioex) {
			return;
		}
		if (simulator.isCancelPending()) {
			// This runs before the id is assigned below, so the logged internalId is the order's
			// earlier id.
			logOrder("Order PreSubmitted", order);
			dispatchOrderCreated(origin, order);
			if (OrderStatus2.PRE_SUBMITTED == order.getStatus()) {
				String origine = "Ordre manuel sent to Simulateur : ";
				if (order.isRouted()) {
					origine = "Ordre auto sent to Simulateur : ";
				}
				logger.log(Level.INFO, origine + order.getStock().getName() + "  qty = " +
						order.getQuantity() + "  " + order.getAction() + "  srd = " + order.isManaged() + 
						"  type = " + BrokerRepository.getInstance().getBroker().getContractLabel(order.getOrderType()));
				// Ids start at 1 and rise by one for each submitted order over the controller's
				// life: the first order gets 1, the next 2.
				order.setOrderId(lastOrderId.incrementAndGet());
				simulator.submitOrder(order);
			} else if (OrderStatus2.PENDING_CANCEL == order.getStatus()) {
				logger.log(Level.INFO, "Ordre annul\u00e9 to Simulateur : brokerId " + order.getAccount()
						+ "   " + order.getStock().getName() +
					" qty = " + order.getQuantity() + "  action = " + order.getAction());
				simulator.scheduleCancel(order);
			}
			// The sound and notifyOrder run for every status, including orders not passed to the
			// simulator.
			playSendOrderSound();
			BrokerRepository.getInstance().notifyOrder(this, order);
		}
	}

	@Override
	public void onOrder(Order2 order, Date date, int qty, double price, int qtyLeft) {
		logFilled(order, date, qty);
		BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.DATA);
		if (order != null) {
			// execution time truncated to the minute
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Example: 14:32:47.512 becomes 14:32:00.000, and setExpiry stores it as epoch
			// milliseconds.
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			order.setExpiry(c.getTime().getTime());
			// Only a fill carries a price: a cancel or a refusal (the asked quantity at price 0)
			// skips the fill event and sound, but the portfolio is still updated below.
			if (qty != 0 && price != 0) {
				// buildFill must run before setStopPrice(qty), because it subtracts the earlier
				// getStopPrice value; reversing the two lines would give every fill quantity 0.
				// Example: with 30 stored and qty 100, the fill gets 70 and then 100 is stored.
				OrderState2 fill = buildFill(order, qty, price);
				order.setStopPrice(qty);
				order.setFilledQty(price);
				dispatchOrderExecuted(this, order, fill);
				playExecOrderSound();
			}
			PortfolioController.getInstance().processOrder(order);
			PortfolioController.getInstance().publishOrderUpdate(order, false, true);
		} else {
			logger.warning("Pas de brokerOrder pour cet orderId " + order);
		}
	}

	@Override
	public void onPositionChanged(Position2 position, boolean automatic) {
		if (PortfolioController.getInstance().getPortfolio().getSource() == Portfolio2.SRC_BROKER) {
			if (automatic) {
				// The simulator's positions are valued at the stock's last trade.
				double last = RecapRepository.getInstance().getRecap(position.getStock()).getLastTrade().getCours();
				// A last trade of 0 or less leaves the position's current price as it was.
				if (last > 0)
					position.setCurrentPrice(last);
				BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.DATA);
				PortfolioController.getInstance().handlePositionUpdate(position);
				PortfolioController.getInstance().publishPosition(position);
			}
		}
	}

	/**
	 * The fill's time is the moment of this call, not the execution date given to onOrder; ask
	 * holds the fill price.
	 */
	private OrderState2 buildFill(Order2 order, int qty, double price) {
		OrderState2 os = toFillType(order);
		os.setTime(new Date());
		os.setAsk(price);
		// The fill's quantity (bid) is qty minus what the order had filled so far (getStopPrice).
		os.setBid(qty - order.getStopPrice());
		return os;
	}

	@Override
	public void onMessage(int code, String msg) {
		BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.DATA);
		new BrokerInfoPopup(code, msg);
	}

	@Override
	public void onStart() {
		simulator.getStops();
	}

	@Override
	public void onAlert(Position2 position) {
		simulator.closePosition(position);
	}

	@Override
	public void onOrdersChanged(List<Integer> ids) {
		// Deletes the stored simulated positions whose ids are listed.
		PortfolioSimulDao.getInstance().deletePositions(ids);
	}

	/**
	 * Maps the order's action to a fill code: OPEN_LONG 0, OPEN_SHORT 1, CLOSE_LONG 2, CLOSE_SHORT
	 * 3. Any other action leaves the code as a new OrderState2 has it.
	 */
	private OrderState2 toFillType(Order2 o) {
		OrderState2 os = new OrderState2();
		switch (o.getAction()) {
		case OPEN_LONG:
			os.setCode(0);
			break;
		case CLOSE_LONG:
			os.setCode(2);
			break;
		case OPEN_SHORT:
			os.setCode(1);
			break;
		case CLOSE_SHORT:
			os.setCode(3);
			break;
		default:
			break;
		}
		return os;
	}

	/**
	 * Calls methods on the stock and on the time in force directly, so both must be non-null.
	 */
	private void logOrder(String prefix, Order2 o) {
		writeOrderLog("Axial" + " - " + prefix + " stock=" + o.getStock().getName() + " internalId=" + o.getOrderId()
				+ " action=" + o.getAction() + " Qty=" + o.getQuantity() + " orderType="
				+ BrokerRepository.getInstance().getBroker().getContractLabel(o.getOrderType()) + 
				" prixLmt=" + o.getLimitPrice()
				+ " prixStp=" + o.getCommission() + " validity=" + o.getTimeInForce().getLabel() + "/" + o.getDate());
	}

	private void logFilled(Order2 o, Date date, int filledQty) {
		// Logs only orders already in FILLED status; a null order or any other status writes
		// nothing.
		if (o != null && o.getStatus() == OrderStatus2.FILLED) {
			logger.info("orderStatus : status " + o.getStatus().getCode() +
					" qtyFilled = " + filledQty + " le " + PriceFormats.getDashDateTime().format(date));
		}
	}
}
