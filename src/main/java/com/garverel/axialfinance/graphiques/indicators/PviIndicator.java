/*
 * Accumulates from zero, bar by bar, the percentage change of the close on each bar whose volume
 * is higher than the previous bar's. Bars with equal or lower volume repeat the last total.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.List;

public class PviIndicator extends BaseIndicator {

    public PviIndicator() {
        this.code = "PVI";
        this.seriesData = new List[]{ticks};
    }

    @Override
    public int getPrecision() {
        return 2;
    }

    @Override
    public Parameter[] getParameters() {
        return new Parameter[]{};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chart, Parametres param) {
        priceData = chart.getTicks();

        fillPvi();

        this.label = getLabel();
    }

    private void fillPvi() {
        ticks.clear();
        // The total is carried across iterations. A bar that throws gets null, but the total stays
        // as it was for the next bar.
        double result = 0;

        for (int i = 0; i < priceData.size(); i++) {
            try {
                result = accumulatePvi(result, i);
                ticks.add(result);
            } catch (Exception e) {
                ticks.add(null);
            }
        }
    }

    private double accumulatePvi(double result, int i) {
        double delta;
        Tick tick = priceData.getTick(i);
        Tick tickp = priceData.getTick(i - 1);

        // Example: a previous close of 50 and a close of 52 with rising volume add 100 * 2 / 50 =
        // 4. A previous close of zero or below adds nothing, which keeps the division defined.
        if (tick.getVolume() > tickp.getVolume()) {
            delta = tickp.getClose();
            if (delta > 0) {
                // Variation en pourcentage
                result = result + 100 * (tick.getClose() - delta) / delta;
            }
        }

        return result;
    }

}
