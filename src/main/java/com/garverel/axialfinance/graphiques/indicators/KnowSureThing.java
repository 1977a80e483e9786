/*
 * Computes the Know Sure Thing line and its signal line over the whole chart. Four rate-of-change
 * series of the close are each smoothed by their own simple average, then weighted 1 to 4 and
 * summed; the signal is a simple average of that sum over Periode bars. Every series is wrapped in
 * CachedSeries, so values shared by overlapping windows are computed once. calculate rebuilds both
 * lists from scratch, turning NaN, infinite values and failures into null.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.List;

/**
 * Know Sure Thing (Pring): the weighted sum 1, 2, 3, 4 of the 10-bar simple averages of the 10, 15
 * and 20-bar rates of change and of the 15-bar average of the 30-bar rate of change, with a signal
 * line that averages it over Periode bars.
 */
public class KnowSureThing extends BaseIndicator {

    /**
     * ROC_PERIODS and AVERAGE_PERIODS are paired by index and must stay the same length; the loop
     * indexes both with k, and the weight of pair k is k + 1.
     */
    private static final int[] ROC_PERIODS = {10, 15, 20, 30};
    private static final int[] AVERAGE_PERIODS = {10, 10, 10, 15};

    private List<Double> signal = new ArrayList<>();

    public KnowSureThing() {
        code = "KST";
        seriesData = new List[] {ticks, signal};
        lineStyles = getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 1;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public double[] getLevels() {
        return new double[] {0, 0};
    }

    @Override
    public Parameter[] getParameters() {
        Parameter period = new Parameter("param1", ParamType.INT);
        period.setKey("Periode");
        period.setMinimum(1);
        // The signal period defaults to 9 bars with a minimum of 1.
        period.setNumber(9);
        return new Parameter[] {period};
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
                new LineStyle("KST", ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0),
                new LineStyle(Messages.getLocalizedString("word.signal"), ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), getLineWidth(), LineStyle.DASH2),
        };
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(2);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chart, Parametres params) {
        priceData = chart.getTicks();
        int period = params.getInt("Periode");
        Series close = new CachedSeries(new TickPriceSeries(priceData::getTick));
        Series[] averages = new Series[ROC_PERIODS.length];
        for (int k = 0; k < ROC_PERIODS.length; k++) {
            // The period is copied into a local so that the lambda captures a fixed value for this
            // k.
            int rocPeriod = ROC_PERIODS[k];
            averages[k] = new SimpleMovingAverage(
                    new CachedSeries(i -> CoppockCurve.rateOfChange(close, i, rocPeriod)), AVERAGE_PERIODS[k]);
        }
        // NaN until the longest rate of change has a full average behind it.
        Series kst = new CachedSeries(i -> {
            // For averages of 1, 2, -1 and 0.5, the sum is 1*1 + 2*2 + 3*(-1) + 4*0.5 = 4; a NaN
            // in any one of them makes the sum NaN.
            double sum = 0;
            for (int k = 0; k < averages.length; k++) {
                sum += (k + 1) * averages[k].valueAt(i);
            }
            return sum;
        });
        Series signalLine = new SimpleMovingAverage(kst, period);
        // Both lists are cleared and then appended to, so each ends with exactly one entry per
        // bar, including the null entries.
        ticks.clear();
        signal.clear();
        for (int i = 0; i < priceData.size(); i++) {
            ticks.add(valueOrNull(kst, i));
            signal.add(valueOrNull(signalLine, i));
        }
        label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");
    }

    /**
     * Maps NaN, infinities and any exception from the series to null, so a bar with no value is
     * drawn as a gap.
     */
    private static Double valueOrNull(Series series, int i) {
        try {
            double value = series.valueAt(i);
            return Double.isFinite(value) ? value : null;
        } catch (Exception e) {
            return null;
        }
    }
}
