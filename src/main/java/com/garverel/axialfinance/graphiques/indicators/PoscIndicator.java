/*
 * Computes a price oscillator from two exponential window averages of the chart's prices, one over
 * "PeriodeCt" bars and one over "PeriodeLt" bars. calculate reads both periods, fillPosc fills
 * ticks with one value per bar, and the label repeats the periods.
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
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

public class PoscIndicator extends BaseIndicator {

    public PoscIndicator() {
        this.code = "POSC";
        this.seriesData = new List[]{ticks};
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
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("PeriodeCt");
        param1.setMinimum(1.0);
        param1.setNumber(5.0);
        Parameter param2 = new Parameter("param2", ParamType.INT);
        param2.setKey("PeriodeLt");
        param2.setMinimum(1.0);
        param2.setRequired(true);
        param2.setNumber(10.0);
        return new Parameter[]{param1, param2};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(true);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chart, Parametres param) {
        priceData = chart.getTicks();
        int periodeCt = param.getInt("PeriodeCt");
        int periodeLt = param.getInt("PeriodeLt");

        fillPosc(periodeCt, periodeLt);

        this.label = getLabel() + " - Ct = " + periodeCt + " & Lt = " + periodeLt + " " + Messages.getLocalizedString("word.periods");
    }

    private void fillPosc(int periodeCt, int periodeLt) {
        ticks.clear();
        CachedSeries src = new CachedSeries(new TickPriceSeries(priceData::getTick));
        Series trendct = new ExponentialWindowAverage(src, periodeCt, periodeCt);
        Series trendlt = new ExponentialWindowAverage(src, periodeLt, periodeLt);
        // The value is 1 - long/short: a short average of 105 against a long average of 100 gives
        // 1 - 100/105 ≈ 0.048. For positive prices it is positive while the short average is above
        // the long one, and 0 when they are equal.
        Series posc = (int i) -> {
            // A zero short average divides a double by zero, which gives an infinite or NaN value
            // rather than an exception, so that value is stored as is.
            double h = trendlt.valueAt(i) / trendct.valueAt(i);
            return 1.0 - h;
        };

        // Exactly one entry is appended per bar, with null where the computation throws, so ticks
        // matches priceData in length.
        for (int i = 0; i < priceData.size(); i++) {
            try {
                ticks.add(posc.valueAt(i));
            } catch (Exception e) {
                ticks.add(null);
            }
        }
    }
}
