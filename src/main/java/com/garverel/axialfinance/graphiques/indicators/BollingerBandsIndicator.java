/*
 * Computes Bollinger bands over the chart's bars: a simple moving average of a chosen price field,
 * with upper and lower bands set a multiple of the standard deviation above and below it. The
 * inherited ticks list carries the upper band, while lowerBand and middleBand hold the other two,
 * and all three are registered together in seriesData. calculateFrom reads the period, multiplier
 * and price field from the parameters under the keys getParameters declares. It then fills every
 * index from start to the last bar, storing null where a value is not finite or its computation
 * throws.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Calcul des lignes bollinger. On ajoute la ligne des moyennes bollinger.
 */
public class BollingerBandsIndicator extends BaseIndicator {

  /** les valeurs calculees de la ligne band inferieure de la courbe bollinger. */
  protected List<Double> lowerBand = new ArrayList<Double>();
  /** les valeurs calculees de la ligne marquant la moyenne. */
  private List<Double> middleBand = new ArrayList<Double>();

  /**
   * Instanciates a new BollingerBands indicator.
   */
  public BollingerBandsIndicator() {
    code = "BOL";
    // The order here puts the upper band (ticks) first, then the lower band, then the average.
    seriesData = new List[] { ticks, lowerBand, middleBand };
    lineStyles = getLineStyles();
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getPrecision()
 */
  @Override
  public int getPrecision() {
    return 3;
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getParameters()
 */
  @Override
  public Parameter[] getParameters() {
    Parameter p1 = new Parameter("param1", ParamType.INT);
    p1.setKey("Periode");
    p1.setMinimum(1);
    // Default window of 14 bars; calculateFrom reads it back under the key "Periode".
    p1.setNumber(14);
    Parameter p2 = new Parameter("param4", ParamType.DOUBLE);
    p2.setKey("StDev");
    p2.setStep(0.1);
    // Default multiplier of 2.0 standard deviations, adjustable in steps of 0.1, read back under
    // the key "StDev".
    p2.setNumber(2.0);
    Parameter p3 = new Parameter("param3", ParamType.PRIX);
    p3.setKey("Prix");
    p3.setValue(PriceField.CLOSE);
    return new Parameter[]{p1, p2, p3};
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#isOverlay()
 */
  @Override
  public boolean isOverlay() {
    return true;
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getLineStyles()
 */
  @Override
  public LineStyle[] getLineStyles() {
    return new LineStyle[] {
      new LineStyle(Messages.getLocalizedString("word.band"), ChartType.BAND, Color.ORANGE, getLineWidth(), LineStyle.DASH0),
      new LineStyle("MM", ChartType.LINE_UNI, Color.ORANGE.darker(), getLineWidth(), LineStyle.DASH2, true, false) };
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getLineTypes(int)
 */
  @Override
  public ChartType[] getLineTypes(int dataIndex) {
    if (dataIndex == 0) {
      return new ChartType[] { ChartType.BAND, ChartType.BAND_OUTLINE };
    }
    return new ChartType[] { ChartType.LINE_UNI };
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#calculateFrom(com.garverel.axialfinance.graphiques.chart.ChartPanel, com.garverel.axialfinance.trading.Parametres, int)
 */
  @Override
  public void calculateFrom(ChartPanel chart, Parametres para, int start) {
    this.chart = chart;
    this.priceData = chart.getTicks();
    int period = para.getInt("Periode");
    // A period of zero or below is raised to 1 so both the average and the deviation run over at
    // least one bar.
    if (period <= 0) {
      period = 1;
    }
    double std = para.getDouble("StDev");
    int priceFieldName = para.getInt("Prix");
    resetTicks();
    // The lists must already hold an entry for each index up to priceData.size() - 1, since the
    // loop below writes with set(i, ...) rather than add.
    resize(lowerBand);
    resize(middleBand);

    TickPriceSeries prices = new TickPriceSeries(priceData::valueAt, priceFieldName);
    Series movingAverage = new SimpleMovingAverage(prices, period);
    Series standardDeviations = new StandardDeviation(prices, period);

    for (int i = start; i < priceData.size(); i++) {
      double upper;
      double lower;
      double middle;
      try {
        middle = movingAverage.valueAt(i);
        double stDev = standardDeviations.valueAt(i);
        // Example: a middle of 100, a deviation of 1.5 and a multiplier of 2.0 give an upper band
        // of 103 and a lower band of 97.
        upper = middle + std * stDev;
        lower = middle - std * stDev;
        // NaN or infinite results become null, so the chart shows a gap instead of a point.
        ticks.set(i, Double.isFinite(upper) ? upper : null);
        lowerBand.set(i, Double.isFinite(lower) ? lower : null);
        middleBand.set(i, Double.isFinite(middle) ? middle : null);
      } catch (Exception e) {
        // Any failure at one index blanks all three bands there, and the loop goes on to the next
        // bar.
        ticks.set(i, null);
        lowerBand.set(i, null);
        middleBand.set(i, null);
      }
    }
  }
}
