/*
 * Smooths an RSI. createRsi, inherited from RsiIndicator, builds an RSI series over PerRSI ticks,
 * which is wrapped in a CachedSeries and averaged by a SimpleMovingAverage over PerMM values read
 * at offset n. Only tick n is checked up front, and an exception during the computation gives an
 * undefined value with its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

/**
 * Indicateur de mesure de force basé sur une moyenne mobile du RSI  
 */
public class MovingAverageRsi extends RsiIndicator {

    /** {@inheritDoc} */
    @Override
    public String getCode() {
        return "MMRS";
    }

    /** {@inheritDoc} */
    @Override
    public Parameter[] getArrayParams() {
        // The defaults give a 7-value average of a 14-period RSI, and both periods must be at
        // least 1.
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        Parameter perMm = new Parameter("PerMM", ParamType.INT);
        perMm.setKey("PerMM");
        perMm.setMinimum(1);
        perMm.setNumber(7);
        Parameter perRsi = new Parameter("PerRSI", ParamType.INT);
        perRsi.setKey("PerRSI");
        perRsi.setMinimum(1);
        perRsi.setNumber(14);
        return new Parameter[] { n, perMm, perRsi };
    }

    /** {@inheritDoc} */
    @Override
    public double evaluate(final int t, Parametres prm) {

        int n = prm.getInt("n");
        int perMm = prm.getInt("PerMM");
        int perRsi = prm.getInt("PerRSI");

        if (tickAccess().getTick(n) == null) {
            return undefined(t);
        }

        try {
            // Both series are built afresh on each call, so nothing is shared between evaluations.
            CachedSeries rsiSeries = new CachedSeries(createRsi(perRsi));

            return new SimpleMovingAverage(rsiSeries, perMm).setForward().valueAt(n);
        } catch (Exception ex) {
            return undefinedWithCause(t, ex);
        }
    }

}
