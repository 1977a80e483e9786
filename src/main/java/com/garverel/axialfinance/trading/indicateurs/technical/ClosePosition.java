/*
 * Averages, over Periode ticks from n to n+period-1, how far each close lies from the middle of
 * its high-low range as a fraction of half that range, capped at 1. evaluate checks only tick n; a
 * missing older tick throws inside closingRatio and comes back through undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Indicateur de fermeture en pourcentage.
 */
public class ClosePosition extends BaseIndicator {

    /** {@inheritDoc} */
    @Override
    public String getCode() {
        return "CRP";
    }

    /** {@inheritDoc} */
    @Override
    public int getType() {
        return 3;
    }

    /** {@inheritDoc} */
    @Override
    public Parameter[] getArrayParams() {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        Parameter per = new Parameter("Periode", ParamType.INT);
        per.setKey("Periode");
        per.setMinimum(1);
        per.setNumber(10);
        return new Parameter[] { n, per };
    }

    /** {@inheritDoc} */
    @Override
    public double evaluate(int i, Parametres prm) {
        int n = prm.getInt("n");
        int period = prm.getInt("Periode");

        if (tickAccess().getTick(n) == null) {
            return undefined(i);
        }

        try {
            return closingRatio(n, period);
        }
        catch (Exception ex) {
            return undefinedWithCause(i, ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    /** Calcule la moyenne des ratio de fermeture. */
    private double closingRatio(int n, int period) {
        double sum = 0.0;

        for (int i = n + period - 1; i >= n; i--) {
            Tick t = tickAccess().getTick(i);

            // A tick whose high equals its low has no range to divide by and counts as 1. Example:
            // high 10, low 6 and close 9 give 2*|9-8|/4 = 0.5.
            if (t.getHigh() > t.getLow()) {
                sum += 2.0 * Math.abs((t.getClose() - (t.getHigh() + t.getLow()) / 2.0)) / (t.getHigh() - t.getLow());
            }
            else {
                sum += 1;
            }
        }

        // si valeur de ratio est superieur a 1, la ramener a 1.
        double ratio = sum / period;

        // A close outside its own high-low range can push a term above 1, hence the cap.
        if (ratio > 1) {
            ratio = 1;
        }

        return ratio;
    }

}
