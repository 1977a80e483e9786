/*
 * Computes a choppiness value for the bar at offset n by comparing the sum of true ranges over a
 * window of Periode bars with the high-low span of that same window, scaled by the logarithm of
 * the period. evaluate reads both parameters, checks that tick n exists, builds the series with
 * createChoppiness and reads it at n. Any exception raised while the series is read becomes an
 * undefined value that carries its cause. The three windowed series are rebuilt on every call, so
 * no state is kept between evaluations.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.MaxOverWindow;
import com.garverel.commun.indicators.MinOverWindow;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.SumOverWindow;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.TrueRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Choppiness Index.
 */
public class ChoppinessIndex extends BaseIndicator {
    @Override
    public String getCode() {
        return "CPN";
    }


    @Override
    public int getType() {
        return 6;
    }


    @Override
    public Parameter[] getArrayParams() {
        // The parameter names built here are the keys that evaluate passes to getInt, so renaming
        // one here means renaming it there too.
        List<Parameter> a = new ArrayList<>();

        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setLabel("n");
        p1.setMinValue(0.0);
        p1.setDefaultValue(0.0);
        a.add(p1);

        p1 = new Parameter("Periode", ParamType.INT);
        p1.setLabel("Periode");
        p1.setMinValue(1);
        p1.setDefaultValue(14.0);
        a.add(p1);

        return a.toArray(new Parameter[]{});
    }


    @Override
    public double evaluate(int index, Parametres params) {
        int i = params.getInt("n");
        // The period is both the window length and the logarithm base of the result.
        int period = params.getInt("Periode");

        // use tick i as a guard for valid data
        if (tickAccess().getTick(i) == null)
            return undefined(index);

        try {
            // Exceptions from the windowed series, for example when too few ticks exist to fill a
            // window, reach this catch and are not propagated.
            return createChoppiness(period).valueAt(i);
        } catch (Exception e) {
            return undefinedWithCause(index, e);
        }
    }


    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }


    private Series createChoppiness(int period) {
        // Sums the true range of each of the period bars in the window ending at the evaluated
        // bar.
        AbstractIndicator trueRanges = new SumOverWindow(new TrueRange(tickAccess()::getTick).setForward(), period).setForward();
        AbstractIndicator periodicHighs = new MaxOverWindow(new TickPriceSeries(tickAccess()::getTick, PriceField.HIGH.getId()), period).setForward();
        AbstractIndicator periodicLows = new MinOverWindow(new TickPriceSeries(tickAccess()::getTick, PriceField.LOW.getId()), period).setForward();

        // Example with period 14, summed true range 42 and window high minus low 10: log10(4.2) is
        // about 0.623, log10(14) is about 1.146, giving about 54.4. With period 1 the divisor
        // log10(1) is zero, so the result is not a finite number.
        return (i) -> 100 * Math.log10(trueRanges.valueAt(i) / (periodicHighs.valueAt(i) - periodicLows.valueAt(i)))
                / Math.log10(period);
    }


}
