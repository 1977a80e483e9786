/*
 * Shows a single bar-value series as a plain one-sided line, offering that line as the only chart
 * type.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class TrendBreakIndicator extends BarValueSeries {

    /**
     * The line styles are built in the constructor so a style exists before anything is drawn.
     */
    public TrendBreakIndicator() {
        this.code = "TBT";
        this.seriesData = new List[]{this.ticks};
        this.lineStyles = this.getLineStyles();
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI, this.getDefaultColor(), this.getLineWidth(), LineStyle.DASH0) };
    }

    @Override
    public ChartType[] getLineTypes(final int style) {
        // Only LINE_UNI is offered, so the style cannot be switched to another chart type.
        return new ChartType[] { ChartType.LINE_UNI };
    }


}
