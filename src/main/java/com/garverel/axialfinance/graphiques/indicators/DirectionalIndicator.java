/*
 * Produces one oscillator series, drawn as a two-sign histogram, by running the
 * directional-movement steps inherited from AverageDirectionalIndex and then storing the
 * difference between the plus and minus directional values at each bar. The steps in computeAll
 * run in a fixed order, and the last one reads what the earlier ones built. No reference levels
 * are drawn, and the label depends on whether the chart shows its initial bar count.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 *  Plus Directional Line et Minus Directional Line
 * 
 * Directional Indicator formula <i>:</i>  PLUS-DI − MINUS-DI
 */
public class DirectionalIndicator extends AverageDirectionalIndex
{
  public DirectionalIndicator()
  {
    code = "DI";
    // Only the difference series is exposed to the chart, so it replaces any series list
    // registered by the parent constructor.
    seriesData = new List[] { ticks };
    color = GraphColorPalette.getDefaultContrastColor();
    lineStyles = getLineStyles();
  }

  @Override
  public boolean isOscillator()
  {
    return true;
  }

  @Override
  public LineStyle[] getLineStyles()
  {
    return new LineStyle[] { new LineStyle(code, ChartType.HISTO_BI_SIGN_VAR, getDefaultColor(), 1, LineStyle.DASH0) };
  }

  @Override
  public double[] getLevels()
  {
    return new double[0];
  }

  @Override
  protected void computeAll(int start, int period)
  {
    // The inherited steps must run in this order before the difference is taken. computeDifference
    // receives the period as its start, so bars before index period keep whatever resetTicks left
    // there.
    resetTicks();
    computeDirectionalMovement(period);
    smoothDirectionalMovement(start, period);
    computeDifference(period);
  }

  private void computeDifference(int start)
  {
    for (int i = start; i < priceData.size(); i++)
    {
      try
      {
        Double diff = computePlusDi(i) - computeMinusDi(i);
        ticks.set(i, diff);
      }
      catch (Exception e1)
      {
        // An exception at any bar stores null at that bar, which draws a gap instead of stopping
        // the loop. The bounds check avoids a second exception when i has no slot in ticks.
        if ((i >= 0) && (i < ticks.size()))
        {
          ticks.set(i, null);
        }
      }
    }
  }

  @Override
  protected void setLabel(Parametres param)
  {
    int period = param.getInt("Periode");
    // The long label, with the localized word for periods, is used only when the visible bar count
    // equals ChartPanel.initialIndex. Any other zoom gets the short "DI <period>" form.
    if (chart.getVisibleBars() == ChartPanel.initialIndex)
    {
      label = "DI" +  " " + period + " " + Messages.getLocalizedString("word.periods");
    }
    else
    {
      label = "DI" + " " + period;
    }
  }
}
