/*
 * Measures, per bar, how far the close lies from the middle of the bar's high-low range, averaged
 * over the last period bars and capped at 1.0. calculate fetches the chart's bars, and
 * fillRatioSeries rebuilds ticks with one entry per bar in order. computeRatio supplies each
 * value, and an index whose computation throws gets null. The label is then rebuilt with the
 * period.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Tracé de la moyenne mobile relative Range des cours en pourcentage.
 *
 */
public class RelativeRangeIndicator extends BaseIndicator {

  /**
   * Instantiates a new IndicateurCrp.
   */
  public RelativeRangeIndicator() {
    code = "CRP";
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
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getParameters()
 */
  @Override
  public Parameter[] getParameters() {
    Parameter p1 = new Parameter("param1", ParamType.INT);
    p1.setKey("Periode");
    p1.setMinimum(1);
    p1.setNumber(10);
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
   * Calcule la serie de l'indicateur sur la periode donnee.
   */
  @Override
  public void calculate(ChartPanel chart, Parametres para) {
    priceData = chart.getTicks();
    int period = para.getInt("Periode");
    fillRatioSeries(period);
    label = getLabel() + " en % (MM sur " + period + " " + Messages.getLocalizedString("word.periods") + ")";
  }
  
  private void fillRatioSeries(int period) {
    // Clearing before appending keeps each entry at the same position as its bar.
    ticks.clear();
    for (int i = 0; i < priceData.size(); i++) {
      try {
        ticks.add(computeRatio(i, period));
      } catch (Exception e) {
        ticks.add(null);
      }
    }
  }

  private double computeRatio(int closeIndex, int duration) {
    double ratio = 0.0;
    Tick d;
    for (int i = closeIndex - duration + 1; i <= closeIndex; i++) {
      d = priceData.valueAt(i);
      // A bar with no range (high not above low) counts as 1, which also avoids dividing by zero.
      if (d.getHigh() > d.getLow()) {
        // Example: high 110, low 100, close 108 gives a midpoint of 105 and 2 * 3 / 10 = 0.6; a
        // close at the high or low gives 1, and a close at the midpoint gives 0.
        ratio += 2 * Math.abs(d.getClose() - (d.getHigh() + d.getLow()) / 2)
          / (d.getHigh() - d.getLow());
      } else {
        ratio += 1;
      }
    }
    ratio /= duration;
    // Each bar gives at most 1 while its close lies within its range, so the cap only takes effect
    // when a close falls outside it.
    if (ratio > 1.0) {
      ratio = 1.0;
    }
    return ratio;
  }
}
