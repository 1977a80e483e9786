/*
 * Computes a stochastic oscillator over Periode ticks, read at offset n and shifted down by 100.
 * evaluate returns undefined when the tick at n is missing. Any exception from the oscillator
 * becomes an undefined result.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StochasticOscillator;
import com.garverel.commun.indicators.TickSeries;

/**
 * Computes the stochastic oscillator of the ticks, shifted by -100.
 */
public class PcrwIndicator extends BaseIndicator {

    public PcrwIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "PCRW";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);

        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1.0);
        param2.setNumber(10.0);

        // Only n and Periode are exposed, because the oscillator is fed whole ticks rather than a
        // chosen price field.
        return new Parameter[] { param1, param2 };
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        int _n = params.getInt("n");
        int _periode = params.getInt("Periode");
        Tick tick = tickAccess().getTick(_n);
        if (tick == null) {
            return undefined(idx);
        }
        // The method reference is cast to TickSeries so the oscillator reads ticks straight from
        // tickAccess. setForward is applied before any value is read.
        AbstractIndicator stochastic = new StochasticOscillator((TickSeries) tickAccess()::getTick, _periode).setForward();
        Series percentile = i -> {
            // An oscillator value of 80 becomes -20.
            return stochastic.valueAt(i) - 100d;
        };
        try {
            return percentile.valueAt(_n);
        } catch (Exception e) {
            return undefinedWithCause(_n, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

}
