package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.List;

/**
 * Negative volume index: sums percentage close changes on bars whose volume fell.
 */
public class NegativeVolumeIndex extends BaseIndicator {

    public NegativeVolumeIndex() {
        this.code = "NVI";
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
        fillNvi();
        this.label = getLabel();
    }

    private void fillNvi() {
        ticks.clear();
        // The index is a running sum of percentages starting at 0, not a product.
        double result = 0;
        // The first bar has no previous one and gets no value; the sum starts at 0 from there.
        ticks.add(null);
        for (int i = 1; i < priceData.size(); i++) {
            try {
                // If a bar fails it gets null, but result keeps its last value and the sum resumes
                // from it at the next bar.
                result = accumulateNvi(result, i);
                ticks.add(result);
            } catch (Exception e) {
                ticks.add(null);
            }
        }
    }

    private double accumulateNvi(double result, int i) {
        Tick tick = priceData.getTick(i);
        Tick tickp = priceData.getTick(i - 1);
        // Only a volume decrease adds to the total; other bars repeat the previous value.
        if (tick.getVolume() < tickp.getVolume() && tickp.getClose() > 0) {
            result = result + 100 * (tick.getClose() - tickp.getClose()) / tickp.getClose();
        }
        return result;
    }
}
