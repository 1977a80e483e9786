/*
 * Plots an RSI together with the end value of a linear regression computed over that RSI.
 * calculateFrom builds the RSI with the "Per RSI" period and the regression with the "Per CRL"
 * period. It fills ticks with the regression value and rsiValues with the RSI for each bar from
 * startOffset on. The label is set only after both series are filled.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.RegressionEndValue;
import com.garverel.commun.indicators.Series;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class RsiCrl extends RsiIndicator2 {

  /**
   * Second plotted series, holding the raw RSI. It is resized together with ticks in calculateFrom
   * so that set(i) is valid.
   */
  private List<Double> rsiValues = new ArrayList<>();

  public RsiCrl() {
    code = "CRI";
    // Series 0 is the regression line and series 1 is the RSI, in the same order as the two line
    // styles.
    seriesData = (List[]) new List<?>[] {ticks, rsiValues};
  }


  @Override
  public Parameter[] getParameters() {
    Parameter per = new Parameter("param1", ParamType.INT);
    per.setKey("Per CRL");
    per.setMinimum(1);
    per.setNumber(9);
    Parameter rsiPer = new Parameter("param2", ParamType.INT);
    rsiPer.setKey("Per RSI");
    rsiPer.setMinimum(1);
    rsiPer.setNumber(12);
    return new Parameter[] {per, rsiPer};
  }


  @Override
  public LineStyle[] getLineStyles() {
    LineStyle[] lstyles = new LineStyle[2];
    lstyles[0] = new LineStyle(Messages.getLocalizedString("word.style") + " CRL",
        ChartType.LINE_BI, GraphColorPalette.getAccentColor(), getLineWidth(), LineStyle.DASH0,
        true);
    Color thinColor;
    // The RSI line uses white on a dark background and dark grey otherwise. This depends on the
    // chart field, which is only assigned in calculateFrom.
    if (GraphColorPalette.isBackgroundDark(chart)) {
      thinColor = Color.WHITE;
    } else {
      thinColor = Color.DARK_GRAY;
    }

    lstyles[1] = new LineStyle(Messages.getLocalizedString("word.style") + " RSI",
        ChartType.LINE_UNI, thinColor, getLineWidth(), LineStyle.DASH3, true);
    return lstyles;
  }


  @Override
  public void calculateFrom(ChartPanel chart, Parametres ip, int startOffset) {
    this.chart = chart;
    priceData = chart.getTicks();
    int period = ip.getInt("Per CRL");
    int rsiPeriod = ip.getInt("Per RSI");
    resetTicks();
    // resize must run before the loop, because the loop writes with set rather than add.
    resize(rsiValues);
    Series rsi = createRsi(rsiPeriod);
    rsi = new CachedSeries(rsi);
    // The regression is built on the wrapped RSI, so the RSI column and the regression read the
    // same series object.
    Series crl = new RegressionEndValue(rsi, period);
    for (int i = startOffset; i < priceData.tickCount(); i++) {
      // The two series fail independently: an RSI error at bar i nulls only rsiValues, and the
      // regression is still tried. The bounds guard tests ticks.size(), which works because both
      // lists were sized the same way.
      try {
        rsiValues.set(i, rsi.valueAt(i));
      } catch (Exception e) {
        if (i >= 0 && i < ticks.size()) {
          rsiValues.set(i, null);
        }
      }

      try {
        ticks.set(i, crl.valueAt(i));
      } catch (Exception e) {
        if (i >= 0 && i < ticks.size()) {
          ticks.set(i, null);
        }
      }

    }
    // With the defaults, the label ends in ": 9/12 periods".
    label = getLabel() + " : " + period + "/" + rsiPeriod + " "
        + Messages.getLocalizedString("word.periods");
  }
}
