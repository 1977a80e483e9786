/*
 * Computes a smoothed momentum ratio at offset n: the bar-to-bar close change and its absolute
 * value are each smoothed by an exponential window average over Periode1 and again over Periode2,
 * their ratio times 100 is taken, and a triangular moving average over Periode3 of that ratio is
 * read at n. Intermediate series are wrapped in CachedSeries, and since all of them are built
 * inside evaluate, whatever they cache lasts only one call. Any exception while reading the final
 * series becomes an undefined value with its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;
import com.garverel.commun.indicators.averages.TriangularMovingAverage;

import java.util.ArrayList;
import java.util.List;

public class TrueStrengthIndex extends BaseIndicator {
    @Override
    public String getCode() {
        return "MTSI";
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

        p1 = new Parameter("Periode1", ParamType.INT);
        p1.setLabel("Periode1");
        p1.setMinValue(1);
        p1.setDefaultValue(60);
        a.add(p1);

        p1 = new Parameter("Periode2", ParamType.INT);
        p1.setLabel("Periode2");
        p1.setMinValue(1);
        p1.setDefaultValue(12);
        a.add(p1);

        p1 = new Parameter("Periode3", ParamType.INT);
        p1.setLabel("Periode3");
        p1.setMinValue(1);
        p1.setDefaultValue(12);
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
        int n = params.getInt("n");
        int period1 = params.getInt("Periode1");
        int period2 = params.getInt("Periode2");
        int period3 = params.getInt("Periode3");

        // use tick n as a guard for valid data
        if (tickAccess().getTick(n) == null)
            return undefined(index);

        // Change at i is close of bar i minus close of bar i + 1, or NaN when either tick is
        // missing.
        Series closes = new CachedSeries(i -> {
            Tick t = tickAccess().getTick(i);
            Tick tPrev = tickAccess().getTick(i + 1);
            if (t == null || tPrev == null) return Double.NaN;
            return t.getClose() - tPrev.getClose();
        });


        Series smoothed = new CachedSeries(new ExponentialWindowAverage(closes, period1, period1).setForward());


        // Reads the cached change series, so both smoothing chains share the same close
        // differences.
        Series smoothed2 = new CachedSeries(new ExponentialWindowAverage(i -> Math.abs(closes.valueAt(i)), period1, period1).setForward());


        AbstractIndicator ema31 = new ExponentialWindowAverage(smoothed, period2, period2).setForward();
        AbstractIndicator ema32 = new ExponentialWindowAverage(smoothed2, period2, period2).setForward();

        Series tsi = new CachedSeries(i -> {

            // Example: second-stage averages 0.5 and 2 give 25.
            return 100 * ema31.valueAt(i) / ema32.valueAt(i);
        });


        // The last stage averages the ratio itself, so it needs period3 ratio values around n.
        Series triple = new TriangularMovingAverage(tsi, period3).setForward();

        try {
            return triple.valueAt(n);
        } catch (Exception e) {
            return undefinedWithCause(index, e);
        }
    }

}
