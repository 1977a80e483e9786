/*
 * Computes the Coppock curve. calculate reads the three periods by their keys and wraps the
 * chart's price series in CachedSeries. It builds the per-bar sum of two rates of change from
 * rateOfChange and feeds that sum to a linearly weighted average over Periode. It then refills
 * ticks, the only entry of seriesData, with one value or null per bar. The keys set in
 * getParameters must match the ones calculate reads.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.LinearWeightedAverage;

import java.util.List;

/**
 * Coppock curve: a linearly weighted average over Periode bars of the sum of two rates of change
 * of the close, over PeriodeLt and PeriodeCt bars.
 */
public class CoppockCurve extends BaseIndicator {

    public CoppockCurve() {
        code = "COPP";
        seriesData = new List[] {ticks};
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
        Parameter average = new Parameter("param1", ParamType.INT);
        average.setKey("Periode");
        average.setMinimum(1);
        average.setNumber(10);
        Parameter longRoc = new Parameter("param2", ParamType.INT);
        longRoc.setKey("PeriodeLt");
        longRoc.setMinimum(1);
        longRoc.setNumber(14);
        Parameter shortRoc = new Parameter("param3", ParamType.INT);
        shortRoc.setKey("PeriodeCt");
        shortRoc.setMinimum(1);
        shortRoc.setNumber(11);
        // Defaults are 10, 14 and 11 bars, each with a declared minimum of 1.
        return new Parameter[] {average, longRoc, shortRoc};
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
        int longPeriod = params.getInt("PeriodeLt");
        int shortPeriod = params.getInt("PeriodeCt");
        Series close = new CachedSeries(new TickPriceSeries(priceData::getTick));
        // Bars with too short a history read NaN and make the average NaN.
        Series rocSum = new CachedSeries(i -> rateOfChange(close, i, longPeriod) + rateOfChange(close, i, shortPeriod));
        // With the defaults both rates are NaN before bar 14, since rateOfChange needs i >=
        // period, so rocSum is NaN there too.
        Series coppock = new LinearWeightedAverage(rocSum, period);
        ticks.clear();
        for (int i = 0; i < priceData.size(); i++) {
            try {
                double value = coppock.valueAt(i);
                // NaN and infinite values both become null, so a previous close of 0, which makes
                // the rate infinite or NaN, leaves a gap instead of an extreme value.
                ticks.add(Double.isFinite(value) ? value : null);
            } catch (Exception e) {
                ticks.add(null);
            }
        }
        // With the defaults the label ends in " 10 - 14/11 " followed by the localized word for
        // periods.
        label = getLabel() + " " + period + " - " + longPeriod + "/" + shortPeriod + " "
                + Messages.getLocalizedString("word.periods");
    }

    /**
     * Change of the close over period bars, in percent; NaN without a close period bars before.
     */
    static double rateOfChange(Series close, int i, int period) {
        if (i < period) {
            return Double.NaN;
        }
        // Example: a close of 110 now and 100 fourteen bars earlier gives 100 x (110 - 100) / 100
        // = 10 percent.
        double previous = close.valueAt(i - period);
        return 100 * (close.valueAt(i) - previous) / previous;
    }
}
