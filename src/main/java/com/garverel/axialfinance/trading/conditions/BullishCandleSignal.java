/*
 * Flags a strong green candle at offset n by reading the CLO, OPEN, HIGH and LOW indicators from
 * the shared indicator factory for that single session and testing three conditions on its body.
 * The only input is the integer offset n, which is also passed on in param to each indicator call.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public class BullishCandleSignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        final Indicateur iclose, iopen, ihigh, ilow;
        iclose = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        iopen = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
        ihigh = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
        ilow = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");

        final int n = param.getInt("n");

        final double close = iclose.evaluate(n, param);
        final double open = iopen.evaluate(n, param);
        final double high = ihigh.evaluate(n, param);
        final double low = ilow.evaluate(n, param);
        // Une bullish est une verte, donc close > open, avec un corps representant un gain d'au moins 1.5%
        // et au moins 60% de la taille totale
        if ((close > open) && ((close - open) >= (0.015 * open)) && (close - open >= 0.6 * (high - low))) {
            return true;
        }
        return false;
    }

    @Override
    public String getCode() {
        return "BulCandle";
    }

    @Override
    public String getFormula() {
        return "Bullish Candle(n)";
    }

    @Override
    public int getKind() {
        // Returns kind 1, the same value the other candle-pattern conditions in this package
        // return.
        return 1;
    }

    @Override
    public Parameter[] getParameters() {
        final Parameter paramN = new Parameter("n", ParamType.INT);
        paramN.setKey("n");
        // A minimum of 0 keeps n from pointing before the latest session, and the default of 0
        // tests that session.
        paramN.setMinimum(0.0);
        paramN.setNumber(0.0);
        return new Parameter[] { paramN };
    }

}
