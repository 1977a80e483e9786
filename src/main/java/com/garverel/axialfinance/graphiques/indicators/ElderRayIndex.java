/*
 * Computes the Elder ray. calculate builds an exponential window average of the chart's price
 * series over Periode, wrapped in CachedSeries. For each bar it subtracts that average from the
 * bar's high into ticks and from its low into bearPower. Both lists are cleared first and refilled
 * in bar order. getParameters gives the single Periode key that calculate reads back, and
 * getDrawingStyle adjusts the inherited plotSettings.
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
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.ArrayList;
import java.util.List;

/**
 * Elder ray: bull power (high less the exponential average of the close) and bear power (low
 * less the same average).
 */
public class ElderRayIndex extends BaseIndicator {

    /**
     * Bear power per bar, kept by calculate at the same length as ticks.
     */
    private List<Double> bearPower = new ArrayList<>();

    public ElderRayIndex() {
        code = "ERI";
        // Bull power lives in ticks and bear power in bearPower, in the order of getLineStyles.
        seriesData = new List[] {ticks, bearPower};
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
        // Default of 13 bars, with a declared minimum of 1.
        period.setNumber(13);
        return new Parameter[] {period};
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
                new LineStyle("Bull", ChartType.HISTO_UNI, GraphColorPalette.getDefaultContrastColor(), getLineWidth(), LineStyle.DASH0),
                new LineStyle("Bear", ChartType.HISTO_UNI, GraphColorPalette.getDangerColor(), getLineWidth(), LineStyle.DASH0),
        };
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        // The parent call is made for its effect on plotSettings; its return value is dropped.
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(3);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chart, Parametres params) {
        priceData = chart.getTicks();
        int period = params.getInt("Periode");
        // The average is built once per calculation and read at each bar index in the loop below.
        Series ema = new ExponentialWindowAverage(new CachedSeries(new TickPriceSeries(priceData::getTick)), period);
        ticks.clear();
        bearPower.clear();
        for (int i = 0; i < priceData.size(); i++) {
            try {
                Tick t = priceData.getTick(i);
                double average = ema.valueAt(i);
                // Example: high 105, low 98 and an average of 100 give a bull power of 5 and a
                // bear power of -2.
                ticks.add(t.getHigh() - average);
                bearPower.add(t.getLow() - average);
            } catch (Exception e) {
                // One entry per bar in both lists, so they stay aligned with the bars.
                ticks.add(null);
                bearPower.add(null);
            }
        }
        // The label is the indicator label, the period (13 by default) and the localized word for
        // periods.
        label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");
    }
}
