package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.LinearRegression;

/**
 * Normalised slope (the chart view of the trading indicator SLOPEN): the slope of the linear
 * regression of the price over Periode bars, divided by the price of the bar.
 */
public class SlopeIndicator extends SlopeIndicator2 {

    public SlopeIndicator() {
        code = "SLOPEN";
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres parameters, int startInd) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        int lookback = parameters.getInt("Periode");
        int type = parameters.getInt("Prix");
        resetTicks();
        for (int i = startInd; i < priceData.size() && i < ticks.size(); i++) {
            // Bar i - j must exist for every j < lookback, so the first value is at bar lookback -
            // 1.
            if (i < lookback - 1) {
                ticks.set(i, null);
                continue;
            }
            try {
                // x counts back in time, so the fitted slope is negated to read forward in time.
                LinearRegression lr = new LinearRegression();
                for (int j = 0; j < lookback; j++) {
                    lr.add(j, priceData.getTick(i - j).getPrix(type));
                }
                // Dividing by the price gives a fraction per bar. For example, a fitted slope of
                // -0.5 at a price of 100 reads as 0.005. A price of 0 gives a non-finite value,
                // which becomes null.
                double value = -lr.slope() / priceData.getTick(i).getPrix(type);
                ticks.set(i, Double.isFinite(value) ? value : null);
            } catch (Exception e) {
                ticks.set(i, null);
            }
        }
        label = getLabel() + " " + lookback + " " + Messages.getLocalizedString("word.periods") + " - "
                + PriceField.byIndex(type).getLabel();
    }
}
