package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.PeriodValidator;

/**
 * Checks rule-based alerts and appends them to an {@link StockRow}.
 */
public class RuleAlertChecker {

	public void addIfTriggered(Strategy2 regle, StockRow sa) {
		// The EXTRA_B alert type marks a triggered rule.
		if (isTriggered(regle)) {
			sa.getGraphAlerts().add(new Alert(regle, Alert.EXTRA_B));
		}
	}

	private boolean isTriggered(Strategy2 regle) {
		// A rule excluded for the current period never triggers.
		if (PeriodValidator.isExcluded(regle, null)) {
			return false;
		}

		boolean declenchement = false;
		try {
			// Relies on the evaluation context prepared by AlertComputeTask before this call.
			if (regle.isSatisfied()) {
				declenchement = true;
			}
		} catch (Exception e) {
			// an evaluation failure counts as not triggered
		}
		return declenchement;
	}

}
