/*
 * Computes 100 times a smoothed upward directional movement divided by a smoothed true range at
 * offset n. Each smoothing is seeded with a simple moving average read lookback bars further back,
 * then rolled forward one bar at a time with the recursion new = value / period + (period - 1) /
 * period * previous until it reaches the evaluated bar. evaluate checks that tick n exists and
 * turns any exception into an undefined value with its cause. directionalIndexValue and
 * smoothedTrueRange are protected.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.List;

public class DirectionalIndex extends BaseIndicator {

    /**
     * Number of recursive smoothing steps after the seed; each evaluation walks this many bars for
     * both series, and a larger value lowers the weight left on the seed average.
     */
    private int lookback = 150;

    @Override
    public String getCode() {
        return "DXp";
    }


    @Override
    public int getType() {
        return 6;
    }


    @Override
    public Parameter[] getArrayParams() {
        List<Parameter> a = new ArrayList<Parameter>();
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setLabel("n");
        p1.setMinValue(0.0);
        p1.setDefaultValue(0.0);

        a.add(p1);

        p1 = new Parameter("Periode", ParamType.INT);
        p1.setLabel("Periode");
        p1.setMinValue(1);
        p1.setDefaultValue(10.0);
        a.add(p1);

        return a.toArray(new Parameter[]{});
    }


    /**
     * renvoi le format de dessin du graphe  de l'indicateur.
     */
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat f = new GraphIndicatorFormat();
        f.setThickness(1);
        return f;
    }


    @Override
    public double evaluate(int index, Parametres params) {
        int i = params.getInt("n");
        int period = params.getInt("Periode");

        // use tick i as a guard for valid data
        if (tickAccess().getTick(i) == null)
            return undefined(index);

        try {
            return directionalIndexValue(i, period);
        } catch (Exception e) {
            return undefinedWithCause(index, e);
        }
    }


    protected double directionalIndexValue(int i, int period) {
        // Both smoothings use the same period and lookback, so numerator and denominator cover the
        // same bars.
        return 100 * smoothedPlusDm(i, period) / smoothedTrueRange(i, period);
    }

    private double smoothedPlusDm(int index, int period) {
        // formule : Plus10sma_i = plusDM_i / 10 + (1 - 1/10) * Plus10sma_(i-1)
        // The lookback is computed from 1st value, which is an average of first movements
        double lookbackPlus = new SimpleMovingAverage(this::upwardMove, period).setForward().valueAt(index + lookback);

        // Runs from the oldest bar, index + lookback - 1, to the newest, index, because each step
        // weights the previous result; with period 10 the seed keeps a weight of 0.9^150, about
        // 1.4e-7, after 150 steps.
        for (int i = lookback - 1; i >= 0; i--) {
            double dm = upwardMove(i + index);
            lookbackPlus = dm / period + (1.0 * (period - 1) / period) * lookbackPlus;
        }
        return lookbackPlus;
    }

    protected double smoothedTrueRange(int index, int period) {
        // True range series rebuilt on each call; it is read both by the seed average and by the
        // loop below.
        Series trueRange = new TrueRange(tickAccess()::getTick).setForward();

        // formule : TR10sma_i = trueRange_i / 10 + (1 - 1/10) * TR10sma_(i-1)
        // The lookback is computed from 1st value, which is an average of first ranges
        double lookback10trueRange = new SimpleMovingAverage(trueRange, period).setForward().valueAt(index + lookback);

        for (int i = lookback - 1; i >= 0; i--) {
            double tr = trueRange.valueAt(i + index);
            lookback10trueRange = tr / period + (1.0 * (period - 1) / period) * lookback10trueRange;
        }
        return lookback10trueRange;
    }


    /**
     * Upward movement of bar i over bar i + 1: the rise in high counts only when it is larger than
     * the fall in low and positive, otherwise 0; a missing tick also gives 0. Example: highs 105
     * and 103, lows 99 and 100, rise 2 exceeds fall 1, so the result is 2.
     */
    private double upwardMove(int i) {
        Tick t = tickAccess().getTick(i);
        Tick tPrev = tickAccess().getTick(i + 1);

        if (t == null || tPrev == null)
            return 0.0;

        double high2 = t.getHigh() - tPrev.getHigh();

        // A negative rise can still pass this test when the low rose more, which is why the result
        // is clamped at 0.
        if (high2 > (tPrev.getLow() - t.getLow())) {
            return Math.max(0, high2);
        } else {
            return 0.0;
        }
    }

}
