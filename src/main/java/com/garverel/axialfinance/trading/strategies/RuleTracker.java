/*
 * Tracks one order rule tick by tick and decides whether it may execute and at what price. A
 * caller counts each tick with countTick, refreshes the trigger with updateTriggered, then asks
 * canExecute and, if that succeeds, computePrice. The price comes from the rule's indicator,
 * compared with the current bar's high and low and rounded to the stock's price scale. Trackers
 * can be chained through next, and the tick and trigger counts persist across calls.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderType2;
import com.garverel.stocksmanager.model.EchelleCotation;

import java.util.logging.Logger;

public class RuleTracker {

	private Order2 rule;
	/**
	 * Following tracker in a chain; it is set and read by callers only and never walked here.
	 */
	private RuleTracker next;
	private boolean triggered;
	private int tickCount;
	private int triggeredCount;
	/**
	 * Stored and returned only; nothing in this class reads it.
	 */
	private double threshold;
	private double computedPrice;
	
	private Logger logger = java.util.logging.Logger.getLogger(getClass().getName());
	
	public RuleTracker(Order2 rule) {
		this.rule = rule;
	}

	public Order2 getRule() {
		return rule;
	}

	public void setNext(RuleTracker tracker) {
		next = tracker;
	}
	
	public RuleTracker getNext() {
		return next;
	}
	
	public boolean isTriggered() {
		return triggered;
	}

	public void setTriggered(boolean triggered) {
		this.triggered = triggered;
	}

	public double getComputedPrice() {
		return computedPrice;
	}

	/**
	 * Order matters: counting before updateTriggered means a tick counts as triggered only if the
	 * previous update had set the flag.
	 */
	public void countTick() {
		tickCount++;
		if (triggered) {
			triggeredCount++;
		}
	}
	
	public void updateTriggered() {
		// The flag turns on once at least getRetries ticks have been counted and stays on until
		// getMultiplier triggered ticks are reached. For example, retries 3 and multiplier 2 turn
		// it on at the third tick; after two triggered ticks it stays off for good, which
		// isFinished reports.
		triggered = (tickCount >= rule.getRetries()) && (triggeredCount < rule.getMultiplier());
	}

	public boolean isBuy() {
		return rule.getAction().isBuy();
	}

	public boolean isSell() {
		return rule.getAction().isBuy() == false;
	}

	public boolean isFinished() {
		return triggeredCount >= rule.getMultiplier();
	}

	/**
	 * Returns false whenever the flag is off. With ignoreTriggers set, the price test is skipped
	 * by short-circuit, so computedPrice is not refreshed. Any exception while evaluating is
	 * logged and gives false, as does any order type not listed.
	 */
	public boolean canExecute(boolean ignoreTriggers) {
		if (triggered) {
			switch (rule.getOrderType()) {
			case LMT:
				Indicateur indicateur = rule.getIndicator();
				try {
					return ignoreTriggers || evaluateLimit(indicateur);
				} catch (Exception ex) {
					logger.warning("Impossible évaluer indicateur LMT");
				}
				break;

			case MTL:
			case MKT:
				return true;
				
			case ASD:
				Indicateur ind = rule.getIndicator();
				try {
					return ignoreTriggers || evaluateStop(ind);
				} catch (Exception ex) {
					logger.warning("Impossible évaluer indicateur ASD");
				}
				break;

			case CONDITION:
				com.garverel.axialfinance.trading.condition.Strategy2 strategie = rule.getStrategy();
				try {
					return ignoreTriggers || strategie.getRoot().isSatisfied();
				} catch (Exception ex) {
					logger.warning("Impossible évaluer RegleExecution");
				}
			}
		}
		return false;
	}

	/**
	 * The reset makes order types other than LMT and ASD yield 0; unlike in canExecute, exceptions
	 * from the indicators propagate to the caller.
	 */
	public double computePrice() {
		computedPrice = 0;
		
		Indicateur ind = rule.getIndicator();
		if (rule.getOrderType() == OrderType2.LMT) {
			evaluateLimit(ind);
		} else if (rule.getOrderType() == OrderType2.ASD) {
			evaluateStop(ind);
		}
		return computedPrice;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	//
	// Private
	//

	private boolean evaluateLimit(Indicateur indicateur) {
		double value = evaluateIndicator(indicateur);
		double high = getHighPrice();
		double low = getLowPrice();

		EchelleCotation echelle = rule.getStock().getCurrentEchelle();
		
		// A sell limit rounds up to the price scale and caps the price at the bar's high; e.g. if
		// rounding gives 10.05 and the high is 10.00, the price is 10.00.
		if (rule.getAction().isSell()) {
			value = echelle.roundUp(value);
			computedPrice = Math.min(value, high);
			return low <= value;
		}
		
		if (rule.getAction().isBuy()) {
			value = echelle.roundDown(value);
			computedPrice = Math.max(value, low);
			return high >= value;
		}

		// Toutes les autres combinaisons ne sont pas implémentées
		return false;
	}

	private boolean evaluateStop(Indicateur indicateur) {
		double value = evaluateIndicator(indicateur);
		double high = getHighPrice();
		double low = getLowPrice();

		EchelleCotation echelle = rule.getStock().getCurrentEchelle();
		
		// A sell stop rounds up and floors the price at the bar's low, the mirror of the limit
		// case.
		if (rule.getAction().isSell()) {
			value = echelle.roundUp(value);
			computedPrice = Math.max(value, low);
			return high >= value;
		}
		
		if (rule.getAction().isBuy()) {
			value = echelle.roundDown(value);
			computedPrice = Math.min(value, high);
			return low <= value;
		}

		// Toutes les autres combinaisons ne sont pas implémentées
		return false;
	}

	private double evaluateIndicator(Indicateur indicateur) {
		Parametres params = IndicatorParams.paramsFromDefinitions(indicateur.getArrayParams());
		// Overrides the parameter n with the number of ticks seen so far before evaluating at
		// index 0.
		params.setInt("n", tickCount);
		return indicateur.evaluate(0, params);
	}
	
	/**
	 * Reads the HIGH indicator with n set to 0 at index 0; getLowPrice does the same for LOW.
	 */
	private double getHighPrice() {
		Indicateur ind = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
		Parametres params = new Parametres();
		params.setInt("n", 0);
		return ind.evaluate(0, params);
	}

	private double getLowPrice() {
		Indicateur ind = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");
		Parametres params = new Parametres();
		params.setInt("n", 0);
		return ind.evaluate(0, params);
	}

}
