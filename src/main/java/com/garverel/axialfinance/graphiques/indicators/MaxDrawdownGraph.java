/*
 * Plots, for each bar, the percentage by which its close lies below the running highest close, and
 * puts the deepest value in the label. A single pass keeps the peak and the minimum drawdown, so
 * each value depends on every bar before it.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Drawdown: how far, in percent, the close of each bar lies below the highest close since the
 * first bar of the chart. The lowest point of the curve is the maximum drawdown.
 */
public class MaxDrawdownGraph extends BaseIndicator {

    public MaxDrawdownGraph() {
        code = "MDD";
        seriesData = new List[] {ticks};
        lineStyles = getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 3;
    }

    @Override
    public Parameter[] getParameters() {
        return new Parameter[0];
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_UNI,
                GraphColorPalette.getDangerColor(), getLineWidth(), LineStyle.DASH0)};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(2);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chart, Parametres params) {
        priceData = chart.getTicks();
        ticks.clear();
        // The peak starts at 0, so the first valid close becomes the peak and its drawdown is 0.
        double peak = 0;
        double maxDrawdown = 0;
        for (int i = 0; i < priceData.size(); i++) {
            Tick t = priceData.getTick(i);
            // A missing bar or a close of 0 or less gets null and leaves the peak unchanged; this
            // also keeps the peak above 0 before any division.
            if (t == null || t.getClose() <= 0) {
                ticks.add(null);
                continue;
            }
            peak = Math.max(peak, t.getClose());
            // With a peak of 120 and a close of 90, the drawdown is 100 * (90 / 120 - 1) = -25.
            double drawdown = 100 * (t.getClose() / peak - 1);
            maxDrawdown = Math.min(maxDrawdown, drawdown);
            ticks.add(drawdown);
        }
        // maxDrawdown starts at 0, so a series that never falls below its peak shows "0.00 %"; the
        // default locale sets the decimal separator.
        label = getLabel() + " : " + String.format("%.2f %%", maxDrawdown);
    }
}
