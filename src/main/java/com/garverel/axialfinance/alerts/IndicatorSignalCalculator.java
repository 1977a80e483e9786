/*
 * Evaluates an indicator with the alert parameters and stores the result as an EXTRA_C alert in a
 * stock row's thresholds.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IndicatorSignalCalculator {
	private Logger log;

	public IndicatorSignalCalculator() {
		log = Logger.getLogger(getClass().getName());
	}

	public void addIndicatorSignal(Indicateur indic, StockRow stockRow) {
		Alert signal = new Alert(indic, Alert.EXTRA_C);
		
		// If evaluation throws, the alert is only logged at INFO level and is never added to the
		// row.
		try {
			signal.setValue(evaluateIndicator(indic));
			stockRow.getThresholds().add(signal);
		} catch (Exception e) {
			log.log(Level.INFO, "Impossible de calculer l'indicateur " + indic.getCode(), e);
		}
	}
	
	private double evaluateIndicator(Indicateur indic) throws ArithmeticException {
		Parametres params = IndicatorParams.loadAlertParams();
		// Evaluation always runs at index 0, with n also set to 0.
		params.put("n", 0);
		return indic.evaluate(0, params);
	}
}
