/*
 * Computes a swing value for each bar from the current and previous bars' open, high, low and
 * close, and takes no parameters. computeValue divides a weighted price change by the move chosen
 * in computeDirectionalMove, then scales the result by the largest gap from the previous close.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.List;

public class SwingIndicator extends BaseIndicator {
    public SwingIndicator() {
        this.code = "SWI";
        this.seriesData = new List[]{this.ticks};
    }

    @Override
    public int getPrecision() {
        return 6;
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
        return this.plotSettings;
    }
    @Override
    public void calculate(ChartPanel c, Parametres p) {
        this.priceData = c.getTicks();
        this.computeSeries();
        this.label = this.getLabel();
    }

    private void computeSeries() {
        this.ticks.clear();
        for (int i = 0; i < this.priceData.size(); ++i) {
            try {
                // An exception for any bar is stored as null, so the list keeps exactly one entry
                // per tick.
                this.ticks.add(this.computeValue(i));
            } catch (Exception e) {
                this.ticks.add(null);
            }
        }
        return;
    }

    private double computeValue(int i) {
        // Fixed divisor for the gap term: a gap of 3 scales the result by 3 / 300 = 0.01.
        double t = 300.0;
        Tick b1 = this.priceData.getTick(i);
        Tick b0 = this.priceData.getTick(i - 1);
        // Both terms use the absolute gap of the current high and low to the previous close.
        double r = Math.max(Math.abs(b1.getHigh() - b0.getClose()), Math.abs(b1.getLow() - b0.getClose()));
        // ka counts the close-to-close change in full, the current body at half weight and the
        // previous body at a quarter.
        double ka = b1.getClose() - b0.getClose() + 0.5 * (b1.getClose() - b1.getOpen()) + 0.25 * (b0.getClose() - b0.getOpen());
        double k = this.computeDirectionalMove(i);
        double swing = 0.0d; 
        // Example: previous open 99 and close 100, then a bar with open 100, high 103, low 99 and
        // close 102. Here r = 3, ka = 3.25 and k = 4.25, so swing = 50 × 0.01 × 3.25 / 4.25 ≈
        // 0.38. When k is 0 the bar scores 0.
        if (k != 0.0) {
            swing = 50.0 * (r / t) * (ka / k);
        }
        return swing;
    }

    private double computeDirectionalMove(int index) {
        Tick b1 = this.priceData.getTick(index);
        Tick b0 = this.priceData.getTick(index - 1);
        // r is the largest of the two gaps and the bar's own range. The branches test them in that
        // order, so a tie goes to the buy case. In the example, the range 4 beats the gaps 3 and
        // 1, which gives 4 + 0.25 = 4.25.
        double r = Math.max(Math.abs(b1.getHigh() - b0.getClose()), Math.max(Math.abs(b1.getLow() - b0.getClose()), b1.getHigh() - b1.getLow()));
        if (Math.abs(b1.getHigh()-b0.getClose()) == r) {
            // buy move
            return b1.getHigh() - b0.getClose() - 0.5 * (b1.getLow() - b1.getClose()) + 0.25 * (b0.getClose() - b0.getOpen());
        }  else if (Math.abs(b1.getLow() - b0.getClose()) == r) {
            // sell move
            return b1.getLow() - b0.getClose() - 0.5 * (b1.getHigh() - b1.getClose()) + 0.25 * (b0.getClose() - b0.getOpen());
        } else if (b1.getHigh() - b1.getLow() == r) {
            // outside day
            return b1.getHigh() - b1.getLow() + 0.25 * (b0.getClose() - b0.getOpen());
        } else {
            // direction of the move cannot be determined
            return 0.0;
        }
    }
}
