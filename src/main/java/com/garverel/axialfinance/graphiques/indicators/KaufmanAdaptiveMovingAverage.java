package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

/**
 * Kaufman adaptive moving average. The efficiency ratio ER (net move over Periode bars divided by
 * the sum of the bar-to-bar moves) sets the smoothing (ER x (2/3 - 2/31) + 2/31)^2: fast, as a
 * 2-bar average, in a clean trend, slow, as a 30-bar one, in a choppy market.
 */
public class KaufmanAdaptiveMovingAverage extends MovingAverageIndicator {

    /**
     * Smoothing constants of a 2-bar and a 30-bar exponential average. An ER of 1 gives sc =
     * (2/3)^2 ≈ 0.444, and an ER of 0 gives (2/31)^2 ≈ 0.0042.
     */
    private static final double FAST = 2.0 / (2 + 1);
    private static final double SLOW = 2.0 / (30 + 1);

    public KaufmanAdaptiveMovingAverage() {
        this.code = "KAMA";
    }

    @Override
    public void calculateFrom(ChartPanel panel, Parametres params, int index) {
        this.chart = panel;
        this.priceData = panel.getTicks();
        int period = params.getInt("Periode");
        int priceField = params.getInt("Prix");
        resetTicks();
        // Each value builds on the previous one, so the whole line is recomputed.
        Double kama = null;
        for (int i = 0; i < priceData.size() && i < ticks.size(); i++) {
            try {
                double price = price(i, priceField);
                if (i < period) {
                    // The line starts from the price of the first bar with a full window.
                    kama = i == period - 1 ? price : null;
                } else {
                    double change = Math.abs(price - price(i - period, priceField));
                    double volatility = 0;
                    // The first j - 1 is i - period, the same bar the change is measured from, and
                    // i >= period keeps it at 0 or above.
                    for (int j = i - period + 1; j <= i; j++) {
                        volatility += Math.abs(price(j, priceField) - price(j - 1, priceField));
                    }
                    // A window with no movement at all gets ER 0, which avoids dividing by zero
                    // and gives the slowest smoothing.
                    double er = volatility > 0 ? change / volatility : 0;
                    double sc = Math.pow(er * (FAST - SLOW) + SLOW, 2);
                    kama = kama + sc * (price - kama);
                }
                ticks.set(i, kama);
            } catch (Exception e) {
                kama = null;
                ticks.set(i, null);
            }
        }
        label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods") + " - "
                + PriceField.fromIndex(priceField).getLabel();
    }

    private double price(int i, int priceField) {
        Tick tick = priceData.getTick(i);
        return tick.getPrix(priceField);
    }
}
