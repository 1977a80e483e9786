/*
 * Turns a trading signal into an EXTRA_A alert on a stock row's support alerts, but only when the
 * signal is not an EmptySignal and evaluates true with parameters built from its own definitions.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.conditions.EmptySignal;
import com.garverel.axialfinance.trading.signal.Signal3;

public class SignalEvaluator {

    public void addSignal(Signal3 signal, StockRow stockRow) {
        if (!isEligible(signal)) return;
        stockRow.getSupportAlerts().add(new Alert(signal, Alert.EXTRA_A));
    }

    private boolean isEligible(Signal3 signal) {
        Parametres parameters = IndicatorParams.paramsFromDefinitions(signal.getDefinitions());
        // An exception from evaluate counts as not eligible; one from paramsFromDefinitions, built
        // before the try, is not caught.
        try {
            return !(signal instanceof EmptySignal)
                    && signal.evaluate(parameters);
        } catch (Exception e) {
            return false;
        }
    }
}
