/*
 * Fits a regression over PerCRL values of an RSI series built by the inherited createRsi with
 * PerRSI, and returns the regression's end value at day offset n. A missing session at n, or any
 * exception while building or evaluating the series, gives undefined.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.RegressionEndValue;

/**
 * Overrides the code, the parameters and evaluate, while getType and getFormatGrapheIndic come
 * from RsiIndicator.
 */
public class CombinedRsiIndicator extends RsiIndicator {
    @Override
    public String getCode() {
        return "CRI";
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("PerCRL", ParamType.INT);
        p2.setKey("PerCRL");
        p2.setMinimum(1);
        p2.setNumber(9);

        Parameter p3 = new Parameter("PerRSI", ParamType.INT);
        p3.setKey("PerRSI");
        p3.setMinimum(1);
        p3.setNumber(12);

        return (new Parameter[] { p1, p2, p3 });
    }

    @Override
    public double evaluate(int i, Parametres p) {
        // Récupération des paramètres
        int nbJour = p.getInt("n");
        int periodeLrl = p.getInt("PerCRL");
        int periodeRsi = p.getInt("PerRSI");
        
        double value = 0;

        // Si n n'est pas renseigné, on sort immédiatement
        if (tickAccess().getTick(nbJour) == null) {
            return undefined(i);
        }
                
        try {
            // The RSI series is wrapped in a CachedSeries before the regression reads PerCRL of
            // its values.
            CachedSeries serieRsi = new CachedSeries(
                    createRsi(periodeRsi));

            value = new RegressionEndValue(serieRsi, periodeLrl).setForward().valueAt(nbJour);
        } catch(Exception e) {
            return undefinedWithCause(i, e);
        }

        return value;
    }
}
