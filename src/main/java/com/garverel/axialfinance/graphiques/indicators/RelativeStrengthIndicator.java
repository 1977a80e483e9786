/*
 * Computes the RSI series in a full pass over the chart's ticks each time calculate is called.
 * ticks, avgGains and avgLosses are cleared together and then grow by exactly one entry per bar.
 * This keeps index i of each list aligned with bar i, which the smoothing step relies on when it
 * reads the entry at i - 1. Bars before the period have no averages, and a null is stored for
 * them.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Relative Strength Index using Wilder smoothing of the average gains and
 * losses, where a gain or loss is the difference between two consecutive
 * closing prices.
 */
public class RelativeStrengthIndicator extends BaseIndicator
{

  private List<Double> avgGains = new ArrayList<Double>();   

  private List<Double> avgLosses = new ArrayList<Double>();   

  public RelativeStrengthIndicator()
  {
    code = "RSIW";
    seriesData = new List[] { ticks };
  }

  @Override
  public int getPrecision()
  {
    return 1;
  }

  @Override
  public Parameter[] getParameters()
  {
    Parameter p0 = new Parameter("param1", ParamType.INT);
    p0.setKey("Periode");
    p0.setMinimum(1);
    p0.setNumber(4);
    return new Parameter[] { p0 };
  }

  @Override
  public GraphIndicatorFormat getDrawingStyle()
  {
    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("entier");
    plotSettings.setDecimals(5);
    plotSettings.setVisible(false);
    return plotSettings;
  }

  @Override
  public void calculate(ChartPanel chart, Parametres param)
  {
    // This indicator overrides calculate, not calculateFrom, so every call recomputes all bars
    // from 0.
    this.priceData = chart.getTicks();
    int period = param.getInt("Periode");
    computeRsi(period);
    label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");

  }

  private void computeRsi(int period)
  {
    ticks.clear();
    avgGains.clear();
    avgLosses.clear();
    for (int i = 0; i < priceData.size(); i++)
    {
      try
      {
        // The average gain must be computed before the average loss, and each call must append
        // once per bar. Skipping a call would shift every later index in avgGains or avgLosses.
        Double avgGain = computeAvgGain(i, period);
        Double avgLoss = computeAvgLoss(i, period);
        // For i below the period both averages are null, so the unboxing here throws and the catch
        // stores null for the bar.
        double rs = avgGain + avgLoss;
        double rsi;
        if (rs > 0)
        {
          rsi = (100 * (avgGain / rs));
        }
        else
        {
          // When both averages are 0, for example flat closes over the whole window, the division
          // is avoided and the neutral value 50 is used.
          rsi = 50;
        }
        ticks.add(rsi);
      }
      catch (Exception e)
      {
        ticks.add(null);
      }
    }
  }

  private Double computeAvgGain(int i, int period)
  {
    Double avgGain = null;
    // The seed at i == period averages the first period close-to-close changes, bars 1 to period.
    // For example, period 4 averages the changes at bars 1, 2, 3 and 4.
    if (i == period)
    {
      double sum = 0;
      for (int j = 1; j <= period; j++)
      {
        sum += gain(j);
      }
      avgGain = sum / period;
    }
    else if (i > period)
    {
      try
      {
        // Wilder smoothing keeps (period - 1) parts of the previous average and adds one part of
        // the new change. With period 4, a previous average of 2 and a gain of 6 give (3 × 2 + 6)
        // / 4 = 3. A null previous average throws, and the average stays null.
        avgGain = ((1.0 * (period - 1) * avgGains.get(i - 1) + gain(i)) / period);
      }
      catch (Exception e)
      {
      }
    }
    // The value is appended even when it is null, so that avgGains.get(i - 1) always refers to the
    // previous bar.
    avgGains.add(avgGain);
    return avgGain;
  }

  private Double computeAvgLoss(int i, int period)
  {
    Double avgLoss = null;
    if (i == period)
    {
      double sum = 0;
      for (int j = 1; j <= period; j++)
      {
        sum += loss(j);
      }
      avgLoss = sum / period;  
    }
    else if (i > period)      // Wilder smoothing
    {
      try
      {
        avgLoss = ((1.0 * (period - 1) * avgLosses.get(i - 1) + loss(i)) / period);
      }
      catch (Exception e)
      {
      }
    }
    avgLosses.add(avgLoss);
    return avgLoss;
  }

  private double gain(int i)
  {
    double diff = 0;
    try
    {
      // A missing tick at i or i - 1 throws here, and the change is then treated as 0.
      diff = priceData.getTick(i).getClose() - priceData.getTick((i - 1)).getClose();
      diff = Math.max(diff, 0D);
    }
    catch (Exception e)
    {

    }
    return diff;
  }

  private double loss(int i)
  {
    double diff = 0;
    try
    {
      diff = priceData.getTick(i).getClose() - priceData.getTick((i - 1)).getClose();
      // Negating the negative part turns a drop in price into a positive loss. For example, closes
      // of 10 then 7 give a loss of 3 and a gain of 0.
      diff = -Math.min(diff, 0D);
    }
    catch (Exception e)
    {
    }
    return diff;
  }
}
