/*
 * Candle series built on BarValueSeries: the constructor makes the inherited ticks list the only
 * series and takes the default contrast colour, drawing defaults to CANDLE_BI with CANDLE_UNI also
 * offered, and the series is editable.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class CandleIndicator extends BarValueSeries {
   public CandleIndicator() {
      super();
      code = "Candle";
      seriesData = new List[] { ticks };
      color = GraphColorPalette.getDefaultContrastColor();
      // Built last, from this class's own getLineStyles override, once code, series data and
      // colour are set.
      lineStyles = this.getLineStyles();
   }

   @Override
   public LineStyle[] getLineStyles() {
      LineStyle graphStyle = new LineStyle(Messages.getLocalizedString("word.style"), ChartType.CANDLE_BI, this.getDefaultColor(), 1f, LineStyle.DASH0);
      return new LineStyle[] { graphStyle };
   }

   @Override
   public ChartType[] getLineTypes(int displayPeriodicityId) {
      return (new ChartType[] { ChartType.CANDLE_UNI, ChartType.CANDLE_BI });
   }

   @Override
   public boolean isEditable() {
      return true;
   }
}
