/*
 * Computes, for each bar, the mean over the last period bars of high divided by low minus one, a
 * relative bar range. calculate takes the chart's bars and the period and rebuilds the inherited
 * ticks list with one entry per bar through fillRangeSeries. It then sets the label with the
 * period. Where computeRangeRatio throws for an index, that entry is null.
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

/**
 * Tracé de la volatilité Range des cours en pourcentage.
 *
 */
public class RangeVolatilityIndicator extends BaseIndicator {

  /**
   * Instantiates a new IndicateurVoa.
   */
  public RangeVolatilityIndicator() {
    code = "RVO";
    seriesData = new List[] { ticks };
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getPrecision()
 */
  @Override
  public int getPrecision() {
    return 3;
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#isOscillator()
 */
  @Override
  public boolean isOscillator() {
    return true;
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getParameters()
 */
  @Override
  public Parameter[] getParameters() {
    Parameter p1 = new Parameter("param1", ParamType.INT);
    p1.setKey("Periode");
    p1.setMinimum(1);
    p1.setNumber(5);
    return new Parameter[]{p1};
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getDrawingStyle()
 */
  @Override
  public GraphIndicatorFormat getDrawingStyle() {
    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("double");
    plotSettings.setDecimals(5);
    plotSettings.setVisible(true);
    return plotSettings;
  }

  /**
   * Calcule la serie de la volatilité sur la periode donnee.
   */
  @Override
  public void calculate(ChartPanel chart, Parametres para) {
    priceData = chart.getTicks();
    int period = para.getInt("Periode");
    fillRangeSeries(period);
    label = getLabel() + " en % (MM sur " + period + " " + Messages.getLocalizedString("word.periods") + ")";
  }
  
  private void fillRangeSeries(int period) {
    // Clearing first and appending in bar order keeps each entry's position equal to its bar
    // index.
    ticks.clear();
    for (int i = 0; i < priceData.size(); i++) {
      try {
        ticks.add(computeRangeRatio(i, period));
      } catch (Exception e) {
        ticks.add(null);
      }
    }
  }

  private double computeRangeRatio(int closeIndex, int duration) {
    Tick d;
    double ratio = 0.0;
    // The window covers duration bars ending at closeIndex; with a duration of 5 and closeIndex 10
    // it reads bars 6 to 10.
    for (int i = closeIndex - duration + 1; i <= closeIndex; i++) {
      d = priceData.valueAt(i);
      // A bar with a high of 110 and a low of 100 adds 110 / 100 - 1 = 0.1.
      ratio += (d.getHigh() / d.getLow()) - 1;
    }
    // A duration of 0 leaves the loop empty and gives 0.0 / 0, which is NaN rather than an
    // exception.
    return ratio / duration;
  }

}
