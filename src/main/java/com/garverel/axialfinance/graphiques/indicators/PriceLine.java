/*
 * Plots one chosen price field of each chart bar as a line, with Close as the default field.
 * calculateFrom resets ticks and copies each bar's price from startOffset onward. Bars that are
 * null become gaps.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class PriceLine extends BarValueSeries {

  public PriceLine() {
    code = "CRS";
    seriesData = (List[]) new List<?>[] {ticks};
    // Uses the palette's default contrast color rather than the indicator's usual default.
    color = GraphColorPalette.getDefaultContrastColor();
    lineStyles = getLineStyles();
  }

  @Override
  public Parameter[] getParameters() {
    Parameter prix = new Parameter("param3", ParamType.PRIX);
    prix.setKey("Prix");
    prix.setValue(PriceField.CLOSE);
    return new Parameter[] {prix};
  }

  @Override
  public LineStyle[] getLineStyles() {
    LineStyle[] lstyles = new LineStyle[1];
    lstyles[0] = new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_BI,
        getDefaultColor(), getLineWidth(), LineStyle.DASH0);
    return lstyles;
  }

  @Override
  public ChartType[] getLineTypes(int nbLine) {
    // Only line, dot and mountain forms are offered, with no histogram types.
    return new ChartType[] {ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.DOT_UNI,
        ChartType.MOUNTAIN_UNI};
  }

  @Override
  public void calculateFrom(ChartPanel chart, Parametres ip, int startOffset) {
    this.chart = chart;
    priceData = chart.getTicks();
    int prix = ip.getInt("Prix");
    resetTicks();
    for (int i = startOffset; i < priceData.tickCount(); i++) {
      Tick t = priceData.tickAt(i);
      // Indices outside the ticks list are skipped silently, so a negative startOffset does no
      // harm.
      if (i >= 0 && i < ticks.size()) {
        if (t != null) {
          ticks.set(i, t.getPrix(prix));
        } else {
          ticks.set(i, null);
        }
      }

    }
  }

}
