/*
 * Draws a Keltner channel as three parallel lists, with the upper band in ticks, the middle line
 * in middle and the lower band in lowerBand, all filled by calculateFrom from the given start
 * index onward. The middle is an exponential average of the tick price series, and the bands sit
 * Ratio times a simple average of the true range above and below it. Each bar gets values in all
 * three lists or null in all three, so the bands are never drawn without their middle line.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keltner channel: an exponential average of the close over Periode bars, and bands Ratio times
 * the average true range (simple average over the same period) above and below it.
 */
public class KeltnerChannel extends BaseIndicator {

    /**
     * Parallel to ticks: index i of middle and lowerBand belongs to the same bar as index i of
     * ticks.
     */
    private List<Double> middle = new ArrayList<>();
    private List<Double> lowerBand = new ArrayList<>();

    public KeltnerChannel() {
        code = "KELT";
        // Upper band in ticks, then middle and lower band, in the order of getLineStyles.
        seriesData = new List[] {ticks, middle, lowerBand};
        lineStyles = getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 3;
    }

    @Override
    public Parameter[] getParameters() {
        // Periode defaults to 20 with a minimum of 1, and Ratio defaults to 2.0 in steps of 0.1;
        // both values are read back by key in calculateFrom.
        Parameter period = new Parameter("param1", ParamType.INT);
        period.setKey("Periode");
        period.setMinimum(1);
        period.setNumber(20.0);
        Parameter ratio = new Parameter("param2", ParamType.DOUBLE);
        ratio.setKey("Ratio");
        ratio.setStep(0.1);
        ratio.setNumber(2.0);
        return new Parameter[] {period, ratio};
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
                new LineStyle("Up", ChartType.LINE_UNI, GraphColorPalette.getDangerColor(), getLineWidth(), LineStyle.DASH0),
                new LineStyle("Mid", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveTextColor(), getLineWidth(), LineStyle.DASH2),
                new LineStyle("Down", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveTextColor(), getLineWidth(), LineStyle.DASH0),
        };
    }

    @Override
    public ChartType[] getLineTypes(int p) {
        return new ChartType[] {ChartType.LINE_UNI, ChartType.DOT_UNI};
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param, int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        int period = param.getInt("Periode");
        double ratio = param.getDouble("Ratio");
        resetTicks();
        // The extra lists are resized alongside ticks because the loop below only calls set, which
        // needs the index to exist already.
        resize(middle);
        resize(lowerBand);
        Series ema = new ExponentialWindowAverage(new CachedSeries(new TickPriceSeries(priceData::getTick)), period);
        // The true range needs the bar before, so the first bar has none.
        TrueRange range = new TrueRange(priceData::getTick);
        // The lambda returns NaN for bar 0, which has no bar before it, and past the last bar,
        // instead of asking TrueRange for those indices; caching lets overlapping average windows
        // reuse each value.
        Series trueRange = new CachedSeries(i -> i < 1 || i >= priceData.size() ? Double.NaN : range.valueAt(i));
        Series atr = new SimpleMovingAverage(trueRange, period);
        // The loop is bounded by both the price data and ticks, so it never calls set beyond the
        // sizes the lists were given.
        for (int i = startIndex; i < priceData.size() && i < ticks.size(); i++) {
            Double up = null;
            Double mid = null;
            Double down = null;
            try {
                double m = ema.valueAt(i);
                double a = atr.valueAt(i);
                // With m = 50, a = 1.5 and ratio 2, the bars are mid 50, up 53 and down 47; a NaN
                // in either input leaves all three null.
                if (!Double.isNaN(m) && !Double.isNaN(a)) {
                    mid = m;
                    up = m + ratio * a;
                    down = m - ratio * a;
                }
            } catch (Exception e) {
                // No value at this bar.
            }
            ticks.set(i, up);
            middle.set(i, mid);
            lowerBand.set(i, down);
        }
        // The label shows the period and the ratio as a double, for example "20" and "2.0", with
        // the localized word for periods between them.
        label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods") + " - " + ratio;
    }
}
