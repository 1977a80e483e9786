/*
 * Builds a per-bar series measuring how far each bar opens from the middle of its high-low range,
 * averaged over a trailing window. calculate takes the chart's price data and the "Periode"
 * parameter, fillValues rebuilds the inherited ticks series by calling averageRatio once per bar
 * index, and the label is then rebuilt with the period.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class BodyRangeAverage extends BaseIndicator {
    public BodyRangeAverage() {
        super();
        code = "ORP";
        seriesData = new List[]{ticks};
    }

    @Override
    public int getPrecision() {
        return 3;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter p1 = new Parameter("param1", ParamType.INT);
        p1.setKey("Periode");
        p1.setMinimum(1d);
        p1.setNumber(10);
        return new Parameter[]{p1};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(true);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chartPanel, Parametres p) {
        this.priceData = chartPanel.getTicks();
        int period = p.getInt("Periode");
        fillValues(period);
        label = getLabel() + " en % (MM sur " + period + " " + Messages.getLocalizedString("word.periods") + ")";
    }

    /**
     * Each bar gets exactly one entry, so ticks stays aligned with priceData by index. When
     * averageRatio throws for an index, that slot holds null instead of a value.
     */
    private void fillValues(int period) {
        ticks.clear();
        for (int i = 0; i < priceData.size(); i++) {
            try {
                double value = averageRatio(i, period);
                ticks.add(value);
            } catch (Exception e) {
                ticks.add(null);
            }
        }

    }

    /**
     * Sums, over bars end-period+1 to end, the distance of the open from the bar midpoint divided
     * by half the range, then divides by period and caps the result at 1. Example: high 12, low 8,
     * open 11 gives 2*|11-10|/4 = 0.5. A bar whose high equals its low adds 1.
     */
    private double averageRatio(final int end, int period) {
        double sum = 0;
        for (int i = end - period + 1; i <= end; i++) {
            Tick tk = priceData.getTick(i);
            if (tk.getHigh() > tk.getLow()) {
                sum += 2 * Math.abs(tk.getOpen() - (tk.getHigh() + tk.getLow()) / 2) / (tk.getHigh() - tk.getLow());
            } else {
                // a tick with no range counts as a full ratio
                sum += 1;
            }
        }
        sum = sum / period;
        if (sum > 1) sum = 1;
        return sum;
    }
}
