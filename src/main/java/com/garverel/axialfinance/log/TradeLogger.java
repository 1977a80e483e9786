/*
 * Writes trading activity as INFO entries to a java.util.logging logger through static methods.
 * Most entries are prefixed with the evaluation context's current date in the dash date-time
 * format, not the system clock. logPosition uses the state's own timestamp instead, and logEvents
 * prints each event's date in its default string form.
 */
package com.garverel.axialfinance.log;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.SignalState;
import com.garverel.axialfinance.trading.dialogs.TradeLabels;
import com.garverel.axialfinance.trading.strategies.OrderActionLabel;
import com.garverel.axialfinance.trading.strategies.PositionSizer;
import com.garverel.axialfinance.trading.strategies.RuleTracker;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderState2;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class TradeLogger {

	private static Logger logger = Logger.getLogger(TradeLogger.class.getName());

	/**
	 * This is the shared date source for the message, order-chain, execution, trade, cash and stop
	 * entries.
	 */
	private static Date now() {
		return ContexteEvaluation.getInstance().getDate();
	}

	public static void logMessage(String msg) {
		logger.info(PriceFormats.getDashDateTime().format(now()) + " : " + msg);
	}

	/**
	 * Without a timestamp, the literal word null takes the place of the date, so the four flags
	 * are still logged.
	 */
	public static void logPosition(SignalState current) {
		if (current.getTimestamp() != null) {
			logger.info(PriceFormats.getDashDateTime().format(current.getTimestamp()) + " : OL=" + current.isReady() + "  CL=" + current.isCancelled() + "  OS="
					+ current.isDone() + "  CS=" + current.isValid());
		} else
			logger.info("null" + " : OL=" + current.isReady() + "  CL=" + current.isCancelled() + "  OS=" + current.isDone() + "  CS=" + current.isValid());
	}

	/**
	 * One entry is logged for a lone rule, or for the rule followed by its linked inverse rule.
	 * Only the first link of the chain is followed.
	 */
	public static void logOrderChain(RuleTracker position) {
		Order2 firstOrder = position.getRule();
		RuleTracker linked = position.getNext();
		if (linked == null) {
			logger.info(PriceFormats.getDashDateTime().format(now()) + " initiate ordre " + OrderActionLabel.describeAction(firstOrder));
		} else
			logger.info(PriceFormats.getDashDateTime().format(now()) + " initiate ordre " + OrderActionLabel.describeAction(firstOrder) + " puis ordre inverse "
					+ OrderActionLabel.describeAction(linked.getRule()));
	}

	public static void logExecution(Order2 order2) {
		logger.info(PriceFormats.getDashDateTime().format(now()) + " execute ordre " + TradeLabels.describeOrder(order2));
	}

	/**
	 * The OrderState2 code, bid, ask, low and high values are printed under the labels type, Qty,
	 * prix, frais and montant, in that order.
	 */
	public static void logTrade(OrderState2 orderState) {
		logger.info(PriceFormats.getDashDateTime().format(now()) + " trade : type = " + orderState.getCode() + "  Qty = " + orderState.getBid() + "  prix = "
				+ orderState.getAsk() + "  frais = " + orderState.getLow() + " : montant = " + orderState.getHigh());
	}

	public static void logCash(PositionSizer tracker) {
		logger.info(PriceFormats.getDashDateTime().format(now()) + " cash = " + tracker.getCash());
	}

	public static void logStop(OrderState2 orderState) {
		logger.info(PriceFormats.getDashDateTime().format(now()) + " Stop : type = " + orderState.getCode());
	}

	/**
	 * One entry is written per event, and an empty list logs nothing.
	 */
	public static void logEvents(List<StrategySignal> eventList) {
		for (StrategySignal event : eventList) {
			logger.info(event.getDate() + " : event " + event.describe());
		}
	}
}
