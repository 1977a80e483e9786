package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.log.TradeLogger;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.StrategyContext;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderState2;
import com.garverel.commons.Tick;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cash management
 * 
 */
public class PositionSizer {

	private Logger logger = Logger.getLogger(getClass().getName());

	// sizing
	private StrategyModalities sizingRule;

	// money management
	private double cash, initialCash, deficit;

	public double getCash() {
		return cash;
	}

	public void setCash(double cash) {
		this.cash = cash;
	}

	public double getInitialCash() {
		return initialCash;
	}

	public double getDeficit() {
		return deficit;
	}

	/**
	 * Sets the sizing rule
	 *
	 * @param regleAchat
	 *            the sizing rule
	 */
	public void setSizingRule(StrategyModalities regleAchat) {
		// Setting a rule also resets the account: the deficit goes to zero and the cash becomes
		// zero.
		this.sizingRule = regleAchat;
		deficit = 0;
		cash = 0.0;
		// Only mode 2 starts with cash, taken from the rule's cash limit. Initial cash is recorded
		// after this, so it is zero in every other mode.
		if (regleAchat.getMode() == 2) {
			cash = regleAchat.getCashLimit();
		}
		initialCash = cash;
	}

	/**
	 * Integrates a trade into the trading account. Updates the cash depending on
	 * the direction and quantity
	 *
	 * @param order
	 *            the traded order
	 * @param execution
	 *            the execution of the order
	 */
	public void applyTrade(Order2 order, OrderState2 execution) {

		double montant = 0;
		switch (order.getAction()) {
		// Opens BUY
		case OPEN_LONG:
		case CLOSE_SHORT:
			montant = execution.getHigh()
					* ContractMultiplier.getMultiplier(order.getStock());
			// The amount is the execution's high times the stock's contract multiplier.
			cash += montant;
			// Cash is never left negative: the shortfall is added to the deficit. Example: cash
			// -150 gives deficit +150 and cash 0.
			if (cash < 0) {
				deficit = deficit - cash;
				cash = 0;
			}
			break;
		// opens SELL
		case OPEN_SHORT:
		case CLOSE_LONG:
			montant = execution.getHigh()
					* ContractMultiplier.getMultiplier(order.getStock());
			cash += montant;
			break;
		default:
			break;
		}
		// The new cash is published to the shared evaluation context after every trade, including
		// actions that change nothing.
		ContexteEvaluation.getInstance().setCashAvailable(cash);
	}

	/**
	 * Computes the execution price of an order.
	 * 
	 * @param order
	 *            order
	 * @return the execution price
	 */
	public double getExecutionPrice(Order2 order, Tick tick,
			double initialPrice) {

		double prixExecution = 0;

		// Market orders use the tick's price for the order's price source, limit orders use the
		// given price, and conditional orders replay the tick. Other types give 0.
		switch (order.getOrderType()) {
		case MKT:
		case MTL:
			prixExecution = tick.getPrix(order.getPriceSource().getPriceCode());
			break;
		case LMT:
		case ASD:
			prixExecution = initialPrice;
			break;
		case CONDITION:
			prixExecution = getIntraDayPrice(tick, order);
			break;
		default:
			break;
		}
		return prixExecution;
	}

	/**
	 * Determines the number of securities to buy
	 *
	 * @param order
	 *            order
	 * @param price
	 *            execution price
	 * @return the quantity to buy
	 */
	public int getQuantity(Order2 order, double price) {

		int quantite = 0;
		
		// allocation calculation
		switch (this.sizingRule.getMode()) {
		
		// fixed size
		case 0:
			quantite = this.sizingRule.getLotSize();
			break;
		case 1:
			// Example: a price limit of 1000 at a price of 30 gives floor(33.3) = 33.
			quantite = (int) Math.floor(this.sizingRule.getPriceLimit()
					/ price);
			break;
		
			
			
		// cash available for the simulation
		case 2:
			// In real-time mode the available cash and the fee rules are ignored, and the quantity
			// is sized on the initial cash.
			if (!ContexteEvaluation.getInstance().isStrategyRealTime()) {

				double fraisTrade;
				switch (order.getAttempts()) {
				// fees /% quotite
				case 0:
					// Example: price 50, multiplier 1 and a rate of 0.5 give 50.25 per unit, so
					// cash of 1000 buys 19.
					fraisTrade = price
							* ContractMultiplier.getMultiplier(order.getStock())
							* (1 + order.getStopLimit() / 100);
					quantite = (int) Math.floor(cash / fraisTrade);
					break;

				// fixed costs, fees / quotite
				case 1:
					quantite = (int) Math
							.floor((cash - order.getStopLimit())
									/ (price * ContractMultiplier
											.getMultiplier(order.getStock())));
					// A fixed fee larger than the cash would give a negative quantity, so it is
					// raised to 0.
					quantite = Math.max(quantite, 0);
					break;

				// fees /% Mnt
				case 2:
					fraisTrade = price
							* ContractMultiplier.getMultiplier(order
									.getStock()) + order.getStopLimit();
					quantite = (int) Math.floor(cash / fraisTrade);
					break;
				default:
					break;
				}

				// The loss limit acts as a maximum quantity.
				if (this.sizingRule.isUseLossLimit()) {
					quantite = Math.min(quantite, this.sizingRule.getLossLimit());
				}
				if (this.sizingRule.isUseTimeLimit()) {
					// s'il reste peu de titres par transactions
					// faut pas acheter
					if (quantite < this.sizingRule.getTimeLimit()) {
						quantite = 0;
					}
				}
			} else {
				quantite = (int) Math.floor(initialCash / price);
			}
			break;

			
			
		// quantity given by the value of an indicator
		case 3:
			Indicateur ind = this.sizingRule.getIndicator();
			// With no indicator the quantity is 0. Otherwise it is the indicator's value at index
			// 0, rounded down.
			if (ind == null) {
				quantite = 0;
			} else {
				quantite = (int) Math.floor(ind.evaluate(
						0,
						IndicatorParams.paramsFromDefinitions(ind
								.getArrayParams())));
			}
			break;
		default:
			break;
		}
		return quantite;
	}

	public double getCommission(Order2 order, double price, double quantite) {

		// Transaction fees
		double fraisCommission;
		// Fee modes: 0 is a percentage of price times quantity, 1 is a fixed amount, and 2 is a
		// rate times the price. Any other mode charges nothing.
		switch (order.getAttempts()) {
		// fees /% quotite
		case 0:
			fraisCommission = price * quantite * order.getStopLimit() / 100;
			break;
		// fixed costs, fees / quotite
		case 1:
			fraisCommission = order.getStopLimit();
			break;
		// fees /% Mnt
		case 2:
			fraisCommission = price * order.getStopLimit();
			break;
		default:
			fraisCommission = 0;
		}
		return fraisCommission;
	}

	/**
	 * Initial cash when the sizing works on a cash amount, otherwise the
	 * accumulated deficit
	 */
	public double getCommittedCapital() {
		// Mode 2 reports the starting cash; other modes start with no cash, so they report the
		// accumulated deficit.
		if (sizingRule.getMode() == 2) {
			return initialCash;
		}
		return deficit;
	}

	/**
	 * Replays the tick's price levels, starting from its open, until the order's rule is
	 * satisfied, and returns the level at which that happened.
	 */
	private double getIntraDayPrice(Tick tickInteg, Order2 order) {

		// intratick
		Tick tickIntra = new Tick();
		tickIntra.setDate(tickInteg.getDate());
		tickIntra.setVolume(tickInteg.getVolume());
		tickIntra.add(tickInteg.getOpen(), 0);

		StrategyContext context = ContexteEvaluation.getInstance()
				.getStrategyContext();

		try {

			// The intra-tick flag is switched on only for this replay; the finally block always
			// clears it, even on an early return.
			context.setIntraTickOn(true);
			context.setIntraTick(tickIntra);

			// liste des niveaux du tic
			List<Double> prices = new TickLadderBuilder()
					.buildPriceLevels(order.getStock(), tickInteg);

			// parcours des prix jusqu'à ce que le stop soit atteint
			for (Double d : prices) {

				tickIntra.add(d, 0);

				// si le stop es traverse on s'arrete et on execute la position
				if (evaluateRule(order)) {
					return d;
				}
			}

		} finally {
			context.setIntraTickOn(false);
		}

		TradeLogger
				.logMessage("getIntraPrix SawTooth indéterminé pour "
						+ ContexteEvaluation.getInstance().getStock()
								.getName() + "  le  "
						+ tickIntra.getDate());

		// If no level satisfies the rule, the tick's close is used.
		return tickInteg.getClose();
	}

	/**
	 * Evaluates the rule of the order
	 * 
	 * @param order
	 *            order
	 * @return true if the rule is satisfied, false otherwise or on error
	 */
	private boolean evaluateRule(Order2 order) {

		Strategy2 strategie = order.getStrategy();

		boolean result = false;
		// Any exception from the rule is logged and counted as not satisfied, so the replay keeps
		// going.
		try {
			result = strategie.getRoot().isSatisfied();

		} catch (Exception e) {
			logger.log(Level.WARNING, "Impossible évaluer la regle "
					+ strategie.getTag(), e);
		}
		return result;
	}

}
