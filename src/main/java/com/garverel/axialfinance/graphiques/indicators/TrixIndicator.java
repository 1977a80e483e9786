/*
 * Computes TRIX. The price field chosen by the Prix parameter is smoothed three times by an
 * exponential average over Periode bars, and each bar's value is the percent change of that triple
 * average from the previous bar. getParameters declares the two keys that calculate reads back
 * from Parametres. calculate must run before the values or label are used: it refills the
 * inherited ticks list with one entry per price bar, and null where no finite value exists.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

/**
 * TRIX: percent change from one bar to the next of a triple exponential average of the price.
 */
public class TrixIndicator extends BaseIndicator {

    public TrixIndicator() {
        code = "TRIX";
        seriesData = new List[] {ticks};
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public double[] getLevels() {
        // Both levels are zero, so the only reference line marks where the triple average turns
        // from falling to rising.
        return new double[] {0, 0};
    }

    @Override
    public Parameter[] getParameters() {
        // The keys set here, Periode and Prix, must match the names calculate passes to
        // params.getInt.
        Parameter period = new Parameter("param1", ParamType.INT);
        period.setKey("Periode");
        period.setMinimum(1);
        period.setNumber(5);
        Parameter price = new Parameter("param2", ParamType.PRIX);
        price.setKey("Prix");
        price.setValue(PriceField.CLOSE);
        return new Parameter[] {period, price};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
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
        int price = params.getInt("Prix");
        // Each level is cached because the next one reads it at overlapping positions.
        Series prices = new CachedSeries(new TickPriceSeries(priceData::getTick, price));
        Series ema1 = new CachedSeries(new ExponentialWindowAverage(prices, period));
        Series ema2 = new CachedSeries(new ExponentialWindowAverage(ema1, period));
        Series ema3 = new CachedSeries(new ExponentialWindowAverage(ema2, period));
        // Clearing first keeps index i of ticks aligned with bar i of priceData across
        // recalculations.
        ticks.clear();
        for (int i = 0; i < priceData.size(); i++) {
            try {
                // Example: ema3 at 100 on the previous bar and 100.5 on this one gives 100 *
                // (1.005 - 1) = 0.5. A division by zero or NaN is not finite and is stored as
                // null, and any exception, for example on the first bar, also stores null.
                double value = 100 * (ema3.valueAt(i) / ema3.valueAt(i - 1) - 1);
                ticks.add(Double.isFinite(value) ? value : null);
            } catch (Exception e) {
                ticks.add(null);
            }
        }
        label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods") + " - "
                + PriceField.fromIndex(price).getLabel();
    }
}
