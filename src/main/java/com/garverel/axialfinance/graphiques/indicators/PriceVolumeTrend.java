/*
 * Builds a running total over all bars in which each bar adds its fractional close-to-close change
 * multiplied by its volume. The whole series is rebuilt on every call.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.List;

public class PriceVolumeTrend extends BaseIndicator {
    public PriceVolumeTrend() {
        code = "PVT";
        seriesData = new List[] {ticks};
    }

    @Override
    public int getPrecision() {
        return 2;
    }

    @Override
    public Parameter[] getParameters() {
        return new Parameter[0];
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel c, Parametres param) {
        priceData = c.getTicks();
        accumulateVolumeTrend();
        label = getLabel();
    }

    private void accumulateVolumeTrend() {
        ticks.clear();
        // The running total, carried from bar to bar.
        double prix = 0;
        for (int i = 0; i < priceData.size(); i++) {
            try {
                // If the step throws, prix keeps its previous total, null is appended, and the
                // next bar continues from that total.
                prix = accumulate(prix, i);
                ticks.add(prix);
            } catch (Exception ex) {
                ticks.add(null);
            }
        }
    }

    /**
     * With a previous close of 50, a close of 51 and a volume of 1000, the step adds (51 − 50) /
     * 50 × 1000 = 20.
     */
    private double accumulate(double prix, int i) {
        Tick t = priceData.getTick(i);
        prix += (t.getClose() - priceData.getTick(i - 1).getClose()) / priceData.getTick(i - 1).getClose() * t.getVolume();
        return prix;
    }
}
