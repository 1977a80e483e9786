/*
 * Computes a smoothed stochastic at offset n by chaining three series. The first is a
 * StochasticOscillator over Periode bars from tickAccess, the second a SimpleMovingAverage of it
 * over PeriodeK, and the third a SimpleMovingAverage of that over PeriodeD, read at n. The chain
 * is rebuilt on each evaluate call. Unlike the other indicators here there is no up-front tick
 * check: any exception from the read returns an undefined value with its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.StochasticOscillator;
import com.garverel.commun.indicators.TickSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

/**
 * We take %D as the default for Stochastic Slow
 * %D = 5 days MA of %K
 */
public class StochasticIndicator2 extends BaseIndicator {

    @Override
    public String getCode() {
        return "STOD";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Periode", ParamType.INT);
        p2.setKey("Periode");
        p2.setMinimum(1);
        // Defaults are 14 for the oscillator, 3 for the first average and 5 for the second, each
        // with a minimum of 1.
        p2.setNumber(14);

        Parameter p3 = new Parameter("PeriodeK", ParamType.INT);
        p3.setKey("PeriodeK");
        p3.setMinimum(1);
        p3.setNumber(3);

        Parameter p4 = new Parameter("PeriodeD", ParamType.INT);
        p4.setKey("PeriodeD");
        p4.setMinimum(1);
        p4.setNumber(5);

        return new Parameter[] { p1, p2, p3, p4 };
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    @Override
    public double evaluate(final int cur, final Parametres pp) {

        //INPUT
        int n = pp.getInt("n");
        int period = pp.getInt("Periode");
        int periodeK = pp.getInt("PeriodeK");
        int periodeD = pp.getInt("PeriodeD");

        //ALGO
        CachedSeries stochastic = new CachedSeries(new StochasticOscillator((TickSeries) tickAccess()::getTick, period).setForward());
        CachedSeries fastK = new CachedSeries(new SimpleMovingAverage(stochastic, periodeK).setForward());
        AbstractIndicator lastD = new SimpleMovingAverage(fastK, periodeD).setForward();

        //RETURN VALUE
        double value;
        try {
            value = lastD.valueAt(n);
        } catch (Exception e) {
            return undefinedWithCause(cur,e);
        }
        return value;
    }
}
