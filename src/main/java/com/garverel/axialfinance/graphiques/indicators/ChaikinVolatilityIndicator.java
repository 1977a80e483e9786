/*
 * Computes the relative change of a smoothed high–low range over the chosen period and plots it as
 * an oscillator. computeRateOfChange chains three series: the raw range per bar, a cached
 * exponential window average of that range, and the ratio of the average now to its value one
 * period earlier. The results go into the single list registered in the constructor, one entry per
 * bar, with null wherever no value exists.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

public class ChaikinVolatilityIndicator extends BaseIndicator {
    public ChaikinVolatilityIndicator() {
        this.code = "CVO";
        this.seriesData = new List[]{this.ticks};
    }

    @Override
    public int getPrecision() {
        return 3;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter p0 = new Parameter("param1", ParamType.INT);
        p0.setKey("Periode");
        p0.setMinimum(1.0);
        p0.setNumber(10.0);
        return new Parameter[]{
                p0
        };
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(true);
        return this.plotSettings;
    }

    @Override
    public void calculate(ChartPanel c, Parametres p) {
        this.priceData = c.getTicks();
        int periode = p.getInt("Periode");
        this.computeRateOfChange(periode);
        this.label = this.getLabel() + " " + periode + " " + Messages.getLocalizedString("word.periods");
    }

    private void computeRateOfChange(int intervalle) {
        this.ticks.clear();
        // The cache stops each bar's range from being recomputed when the average reads it again.
        // A missing tick yields NaN instead of failing.
        CachedSeries highLowSerie = new CachedSeries(index -> {
            Tick b = priceData.getTick(index);
            if (b == null) {
                return Double.NaN;
            }
            return b.getHigh() - b.getLow();
        });

        // The period is passed in both positions. The average is read at both index and index −
        // intervalle, so caching it spares a second computation.
        CachedSeries chaikinVolSerie = new CachedSeries(new ExponentialWindowAverage(highLowSerie, intervalle, intervalle));

        Series rocVolSerie = index -> {
            double currAv = chaikinVolSerie.valueAt(index);
            // With period 10, bar 30 is compared with bar 20. An average of 2.2 against 2.0 gives
            // 2.2 / 2.0 − 1 = 0.1.
            double lastAv = chaikinVolSerie.valueAt(index - intervalle);

            // av[i] / av[i - intervalle] - 1
            return (currAv / lastAv - 1);
        };

        for (int i = 0; i < this.priceData.size(); ++i) {
            try {
                double d = rocVolSerie.valueAt(i);
                // A NaN result, such as one coming from a missing range, becomes null so the chart
                // leaves a gap. An exception does the same.
                this.ticks.add(Double.isNaN(d) ? null : d);
            } catch (Exception e) {
                this.ticks.add(null);
            }
        }
        return;
    }
}
