/*
 * Plots the Bollinger band width as a ratio to its mean, in its own oscillator pane. calculateFrom
 * builds a simple moving average and a standard deviation of the chosen price over the same
 * period. For every bar from startOffset on, it writes (upper band − lower band) / mean into
 * ticks, which is the only plotted series. updateLabel rebuilds the legend text from the same
 * three parameters on each calculation.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.text.NumberFormat;
import java.util.List;

public class BollingerBandWidth extends BollingerBandsIndicator {

  public BollingerBandWidth() {
    code = "BBW";
    // ticks is the single series, matching the one line style returned by getLineStyles.
    seriesData = (List[]) new List<?>[] {ticks};
    lineStyles = getLineStyles();
  }

  @Override
  public int getPrecision() {
    return 3;
  }

  @Override
  public boolean isOscillator() {
    return true;
  }

  @Override
  public GraphIndicatorFormat getDrawingStyle() {
    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("entier");
    plotSettings.setDecimals(5);
    plotSettings.setVisible(true);
    return plotSettings;
  }

  @Override
  public boolean isOverlay() {
    return false;
  }

  @Override
  public LineStyle[] getLineStyles() {
    LineStyle[] res = new LineStyle[1];
    res[0] =
        new LineStyle(code, ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0);
    return res;
  }

  @Override
  public ChartType[] getLineTypes(int nbLine) {
    return new ChartType[] {ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.HISTO_UNI,
        ChartType.HISTO_UNI_VAR_PRICE, ChartType.HISTO_BI_VAR_PRICE, ChartType.HISTO_BI_SIGN,
        ChartType.HISTO_BI_SIGN_VAR, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI};
  }

  @Override
  public void calculateFrom(ChartPanel chart, Parametres params, int startOffset) {
    this.chart = chart;
    priceData = chart.getTicks();
    int per = params.getInt("Periode");
    // A zero or negative period is raised to 1 before building the series, but updateLabel still
    // shows the raw parameter value.
    if (per <= 0) {
      per = 1;
    }
    double sd = params.getDouble("StDev");
    int prix = params.getInt("Prix");
    updateLabel(params);
    resetTicks();
    Series prices = new TickPriceSeries(priceData::tickAt, prix);
    Series sma = new SimpleMovingAverage(prices, per);
    Series sdev = new StandardDeviation(prices, per);
    for (int i = startOffset; i < priceData.tickCount(); i++) {
      try {
        double m = sma.valueAt(i);
        double sdv = sdev.valueAt(i);
        // The mean cancels out, so this equals 2 * sd * sdv. For example, m = 100, sd = 2 and sdv
        // = 5 give 110 − 90 = 20, and the stored ratio is 20 / 100 = 0.2.
        double bandWidth = m + sd * sdv - (m - sd * sdv);
        ticks.set(i, bandWidth / m);
      } catch (Exception e) {
        if (i >= 0 && i < ticks.size()) {
          ticks.set(i, null);
        }
      }

    }

  }

  /**
   * Produces "label (period, deviation, price name)", formatting the deviation with the default
   * locale's NumberFormat.
   */
  protected void updateLabel(Parametres params) {
    int per = params.getInt("Periode");
    double sd = params.getDouble("StDev");
    int prix = params.getInt("Prix");
    String priceLabel = PriceField.fromIndex(prix).getLabel();
    label = getLabel() + " (" + per + ", " + NumberFormat.getInstance().format(sd) + ", "
        + priceLabel + ")";
  }


}
