/*
 * Describes the simulated broker, number 0, to callers: the order types and validities it offers,
 * the labels shown for them and for order statuses, and that it connects without a confirmation
 * step. getController builds a new SimulatorBrokerController on each call.
 */
package com.garverel.axialfinance.trading.brokers.simulator;

import com.garverel.broker.BrokerAbstract;
import com.garverel.broker.BrokerController;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.commun.i18n.Messages;

public class SimulatorBroker extends BrokerAbstract {

	@Override
	public int getBrokerNumber() {
		return 0;
	}

	@Override
	public BrokerController getController() {
		return new SimulatorBrokerController();
	}

	/**
	 * Lists the same five types as getOrderTypes. Each call builds a new array, so a caller
	 * changing it affects no one else.
	 */
	@Override
	public OrderType2[] getSupportedOrderTypes() {
		return new OrderType2[] {
			OrderType2.MKT,
			OrderType2.ATP,
			OrderType2.LMT,
			OrderType2.ASD,
			OrderType2.STP_LMT
		};
	}

	@Override
	public OrderType2[] getOrderTypes() {
		return new OrderType2[] {
			OrderType2.MKT,
			OrderType2.ATP,
			OrderType2.LMT,
			OrderType2.ASD,
			OrderType2.STP_LMT
		};
	}

	/**
	 * Returns an empty array rather than null, so callers can iterate without a check.
	 */
	@Override
	public OrderType2[] getOtherOrderTypes() {
		return new OrderType2[] {
		};
	}

	/**
	 * STP_LMT is shown as "APD". MTL has a label even though the lists above do not offer it. Any
	 * other type gives "?", and a null type throws NullPointerException from the switch.
	 */
	@Override
	public String getContractLabel(OrderType2 type) {
		switch (type) {
			case MKT :
				return "MKT";
			case LMT:
				return "LMT";
			case ASD :
				return "ASD";
			case STP_LMT :
				return "APD";
			case ATP :
				return "ATP";
			case MTL :
				return "MTL";
		}
		return "?";
	}

	/**
	 * ATP is the only label not looked up in Messages, so it reads "ATP" in every locale.
	 */
	@Override
	public String getOrderTypeLabel(OrderType2 type) {
		switch (type) {
			case MKT :
				return Messages.getLocalizedString("lib.ordre.mkt");
			case LMT :
				return Messages.getLocalizedString("lib.ordre.lmt");
			case ASD :
				return Messages.getLocalizedString("lib.ordre.asd");
			case STP_LMT :
				return Messages.getLocalizedString("lib.ordre.apd");
			case ATP :
				return "ATP";
			case MTL :
				return Messages.getLocalizedString("lib.ordre.mtl");
		}
		return "?";
	}

	@Override
	public TimeInForce[] getTimeInForces() {
		return new TimeInForce[] {
			TimeInForce.DAY,
			TimeInForce.TILL_DATE,
			TimeInForce.TILL_CANCEL,
		};
	}

	/**
	 * Any validity not listed gives "?".
	 */
	@Override
	public String getTimeInForceLabel(TimeInForce validity) {
		switch (validity) {
			case DAY : return Messages.getLocalizedString("word.Day");
			case TILL_DATE : return Messages.getLocalizedString("word.date");
			case TILL_CANCEL : return Messages.getLocalizedString("lib.abr.type.revoc");
		}
		return "?";
	}

	/**
	 * True for exactly the three validities returned by getTimeInForces and false for any other.
	 */
	@Override
	public boolean isStockTradable(TimeInForce validity) {
		switch (validity) {
			case DAY :
			case TILL_DATE :
			case TILL_CANCEL : return true;
		}
		return false;
	}

	/**
	 * PRE_SUBMITTED and SUBMITTED share one label. Unlike the other label methods, an unlisted
	 * status yields null rather than "?".
	 */
	@Override
	public String getStatusLabel(OrderStatus2 status) {
		switch(status) {
			case PREPARED : return Messages.getLocalizedString("lib.status.prepared");
			case SAISI : return Messages.getLocalizedString("lib.status.seized");
			case PRE_SUBMITTED :
			case SUBMITTED : return Messages.getLocalizedString("lib.status.submited");
			case PARTLY_FILLED : return Messages.getLocalizedString("lib.status.part.exec");
			case FILLED : return Messages.getLocalizedString("lib.status.executed");
			case COMPTABILISE : return Messages.getLocalizedString("lib.status.recorded");
			case PENDING_CANCEL : return Messages.getLocalizedString("lib.status.pend.cancel");
			case CANCELLED : return Messages.getLocalizedString("lib.status.cancelled");
			case ACQUITE : return Messages.getLocalizedString("lib.status.on.the.mkt");
			case REJECTED : return Messages.getLocalizedString("lib.status.rejected");
			case INACTIVE : return Messages.getLocalizedString("lib.status.inactive");
			case ERRONEOUS : return Messages.getLocalizedString("lib.status.erroneous");
			case RESERVED : return Messages.getLocalizedString("lib.status.reserved");
			case FROZEN : return Messages.getLocalizedString("lib.status.frozen");
		}
		return null;
	}

	/**
	 * Orders go out without a confirmation step.
	 */
	@Override
	public boolean isConfirmationRequired() { return false; }

	@Override
	public boolean isConnectable() { return true; }
}
