/*
 * Draws the chart's own bars as an indicator: the constructor sets the code, the ticks list as its
 * only series, a contrasting default color, and the style list built by getLineStyles.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * The chart's bars drawn as bar charts (open, high, low, close).
 */
public class BarChartIndicator extends BarValueSeries {

   public BarChartIndicator() {
      super();
      code = "BCH";
      seriesData = new List[] { ticks };
      color = GraphColorPalette.getDefaultContrastColor();
      lineStyles = this.getLineStyles();
   }

   @Override
   public LineStyle[] getLineStyles() {
      LineStyle graphStyle = new LineStyle(Messages.getLocalizedString("word.style"), ChartType.BARCHART_BI, this.getDefaultColor(), 1f, LineStyle.DASH0);
      return new LineStyle[] { graphStyle };
   }

   @Override
   public ChartType[] getLineTypes(int displayPeriodicityId) {
      // Both bar chart types are offered whatever displayPeriodicityId is; the default style above
      // uses BARCHART_BI.
      return new ChartType[] { ChartType.BARCHART_UNI, ChartType.BARCHART_BI };
   }
}
