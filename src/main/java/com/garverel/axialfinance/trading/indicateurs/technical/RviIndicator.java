/*
 * Computes an RSI-style index over the changes of a rolling standard deviation of the tick price.
 * Rises and falls of the deviation across Periode steps starting at n are summed separately and
 * combined into a value from 0 to 100. evaluate returns undefined when the tick at n is missing.
 * Any exception becomes an undefined result.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.TickPriceSeries;

/**
 * Computes an RSI-like index over the changes of the standard deviation of the prices.
 */
public class RviIndicator extends BaseIndicator {

    public RviIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "RVI";
    }

    @Override
    public int getType() {
        return 3;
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
        
        return new Parameter[] { param1, param2 };
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        int n = params.getInt("n");
        int periode = params.getInt("Periode");
        if (tickAccess().getTick(n) == null) {
            return undefined(idx);
        }

        try {
            return computeRsi(n, periode);
        } catch (Exception e) {
            return undefinedWithCause(idx, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    private double computeRsi(int n, int periode) {
        double hausse = 0;
        double baisse = 0;
        // Each step reads indices i and i + 1, and the next step reads i - 1 and i, so the cache
        // spares computing each deviation twice.
        Series std = new CachedSeries(new StandardDeviation(new TickPriceSeries(tickAccess()::getTick), periode).setForward());
        // The window reaches one index past n + periode - 1, because each step also reads i + 1.
        for (int i = n + periode - 1; i >= n; i--) {
            double s1 = std.valueAt(i);
            double s2 = std.valueAt(i+1);
            double variation = s1 - s2;
            if (variation >= 0) {
                hausse += variation;
            } else {
                baisse -= variation;
            }
        }
        // Avoids division by zero when there was no fall: a window with only rises, or a flat one,
        // gives 100.
        if (baisse == 0)
            return 100;
        // Rises summing to 3 and falls summing to 1 give 100 - 100 / (1 + 3) = 75.
        return 100 - 100 / (1 + hausse / baisse);
    }

}
