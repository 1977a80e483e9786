/*
 * Computes a true-strength style oscillator from closing prices. Close-to-close differences and
 * their absolute values are each smoothed twice with exponential window averages, first over
 * Periode1 and then over Periode2. The TSI is 100 times the smoothed difference divided by the
 * smoothed absolute difference. A triangular moving average of the TSI over Periode3 forms a
 * signal line, held as the second series. The fill loop catches nothing, so an exception at any
 * index propagates out of calculate and leaves both lists partly filled.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;
import com.garverel.commun.indicators.averages.TriangularMovingAverage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TsiIndicator extends BaseIndicator {
    /**
     * The signal line, kept the same length as ticks and exposed as the second entry of
     * seriesData.
     */
    private List<Double> signalValues;

    public TsiIndicator() {
        this.code = "TSI";
        this.signalValues = new ArrayList();
        this.seriesData = new List[]{this.ticks, this.signalValues};
        this.lineStyles = getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        // Defaults are 200, 12 and 12, each with a minimum of 1. calculate reads them back by the
        // keys "Periode1", "Periode2" and "Periode3".
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode1");
        param1.setMinimum(1.0d);
        param1.setNumber(Double.valueOf(200.0d));
        Parameter param2 = new Parameter("param2", ParamType.INT);
        param2.setKey("Periode2");
        param2.setMinimum(1.0d);
        param2.setNumber(Double.valueOf(12.0d));
        Parameter param3 = new Parameter("param4", ParamType.INT);
        param3.setKey("Periode3");
        param3.setMinimum(1.0d);
        param3.setNumber(Double.valueOf(12.0d));
        return new Parameter[]{param1, param2, param3};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.DEFAULT_THICKNESS);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(false);
        return this.plotSettings;
    }

    @Override
    public LineStyle[] getLineStyles() {
        // The first style draws the TSI and the second, named "MM" and drawn in red, draws the
        // signal, matching the order of seriesData.
        return new LineStyle[]{new LineStyle(this.code, ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0), new LineStyle("MM", ChartType.LINE_UNI, Color.RED, getLineWidth(), LineStyle.DASH0, true)};
    }

    @Override
    public void calculate(ChartPanel instrumentValues, Parametres params) {
        this.priceData = instrumentValues.getTicks();
        int periode1 = params.getInt("Periode1");
        int periode2 = params.getInt("Periode2");
        int periode3 = params.getInt("Periode3");
        computeTsi(periode1, periode2, periode3);
        // With the default periods, the label gets " 200-12 &  MM Tri 12" appended.
        this.label = getLabel() + " " + periode1 + "-" + periode2 + " &  MM Tri " + periode3;
    }

    private void computeTsi(int periode1, int periode2, int periode3) {
        this.ticks.clear();
        this.signalValues.clear();
        // Closes of 10.0 then 10.5 give 0.5. When getTick returns null for either bar, NaN is
        // returned instead of the subtraction.
        CachedSeries difference = new CachedSeries(index -> {
            Tick t1 = this.priceData.getTick(index);
            Tick t2 = this.priceData.getTick(index - 1);
            if (t1 == null || t2 == null) {
                return Double.NaN;
            }
            return t1.getClose() - t2.getClose();
        });
        ExponentialWindowAverage expDiff1 = new ExponentialWindowAverage(difference, periode1, periode1);
        CachedSeries doubleSmoothing = new CachedSeries(expDiff1);
        // Reads the cached difference series, so each close difference is derived in one place and
        // then made positive.
        Series diffAbs = index -> Math.abs(difference.valueAt(index));
        ExponentialWindowAverage expDiff2 = new ExponentialWindowAverage(diffAbs, periode1, periode1);
        CachedSeries doubleSmoothingAbs = new CachedSeries(expDiff2);
        // This second pass over Periode2 is applied separately to the signed and the absolute
        // series, so both sides are smoothed identically.
        ExponentialWindowAverage expDiff3 = new ExponentialWindowAverage(doubleSmoothing, periode2, periode2);
        ExponentialWindowAverage expDiff4 = new ExponentialWindowAverage(doubleSmoothingAbs, periode2, periode2);
        // A smoothed difference of 0.3 over a smoothed absolute value of 0.6 gives 50. A zero
        // denominator yields NaN or infinity rather than an exception.
        Series tsi = new CachedSeries(index -> {
            return (100.0d * expDiff3.valueAt(index)) / expDiff4.valueAt(index);
        });
        Series mmt = new TriangularMovingAverage(tsi, periode3);
        // Each tick adds exactly one TSI value and one signal value, keeping both lists aligned
        // with the price data.
        for (int i = 0; i < this.priceData.size(); i++) {
            this.ticks.add(Double.valueOf(tsi.valueAt(i)));
            this.signalValues.add(Double.valueOf(mmt.valueAt(i)));
        }
    }
}
