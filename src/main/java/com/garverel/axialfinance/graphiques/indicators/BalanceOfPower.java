/*
 * Computes the balance of power line for the chart. calculate reads the chart's bars and builds a
 * per-bar power series as a lambda. It smooths that series with a simple moving average over
 * Periode and refills the shared ticks list, the only entry of seriesData, with one value or null
 * per bar. The other overrides give the oscillator settings, the drawing format and the single
 * Periode parameter, which calculate reads back by its key.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.List;

/**
 * Balance of power: (close - open) / (high - low) of each bar, averaged over Periode bars. It runs
 * from -1 (sellers held the whole bar) to +1 (buyers did).
 */
public class BalanceOfPower extends BaseIndicator {

    public BalanceOfPower() {
        code = "BOP";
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
        Parameter period = new Parameter("param1", ParamType.INT);
        period.setKey("Periode");
        period.setMinimum(1);
        period.setNumber(14);
        return new Parameter[] {period};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        // The parent call is made for its effect on the inherited plotSettings; its return value
        // is dropped, and the same field is adjusted and returned.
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
        // A bar with no range (high = low) counts as 0; a missing bar is NaN, so no average
        // covers it.
        Series power = i -> {
            if (i < 0 || i >= priceData.size()) {
                return Double.NaN;
            }
            Tick t = priceData.getTick(i);
            double range = t.getHigh() - t.getLow();
            // Example: open 10, close 11, high 12 and low 9 give a range of 3 and a power of (11 -
            // 10) / 3, about 0.333.
            return range > 0 ? (t.getClose() - t.getOpen()) / range : 0d;
        };
        Series average = new SimpleMovingAverage(power, period);
        // ticks is emptied and then refilled in bar order, so after the loop it holds exactly one
        // entry per bar, null where the average is NaN or fails.
        ticks.clear();
        for (int i = 0; i < priceData.size(); i++) {
            try {
                double value = average.valueAt(i);
                ticks.add(Double.isNaN(value) ? null : value);
            } catch (Exception e) {
                ticks.add(null);
            }
        }
        label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");
    }
}
