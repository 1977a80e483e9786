/*
 * Fills five parallel series over the chart's ticks, with the Kijun line stored in the inherited
 * ticks list. calculateFrom reads both periods, resizes every list, and then updates each series
 * from index start onward. Senkou A reads the Kijun and Tenkan values already written for the same
 * bar, so those two must be set first within each iteration. When start is not 0, only the Chikou
 * slot that lies midTerm bars behind the current bar is rewritten.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Ichimoku indicator: Kijun, Tenkan, Chikou, Senkou A and Senkou B lines.
 * Kijun and Tenkan are the midpoints of the highest high and lowest low over
 * the mid-term and short-term periods, Chikou is the close shifted back by the
 * mid-term period, Senkou A is the average of Kijun and Tenkan and Senkou B is
 * the midpoint over twice the mid-term period.
 */
public class IchimokuIndicator extends BaseIndicator
{

  private List<Double> tenkanValues = new ArrayList<Double>();       // short-term midpoint
  
  private List<Double> chikouValues = new ArrayList<Double>();       // close shifted back by the mid-term period

  private List<Double> senkouAValues = new ArrayList<Double>();    // Tenkan+Kijun / 2

  private List<Double> senkouBValues = new ArrayList<Double>();   // midpoint over twice the mid-term period

  public IchimokuIndicator()
  {
    code = "ICH";
    seriesData = new List[] { ticks, tenkanValues, chikouValues, senkouAValues, senkouBValues};
    lineStyles = getLineStyles();
  }

  @Override
  public int getPrecision()
  {
    return 6;
  }

  @Override
  public Parameter[] getParameters()
  {
    Parameter kijun = new Parameter("param1", ParamType.INT);
    kijun.setKey("Periode Mt");
    kijun.setMinimum(1);
    kijun.setNumber(26);

    Parameter tenkan = new Parameter("param2", ParamType.INT);
    tenkan.setKey("Periode Ct");
    tenkan.setMinimum(1);
    tenkan.setNumber(9);

    return new Parameter[] { kijun, tenkan };
  }

  @Override
  public boolean isOverlay()
  {
    return true;
  }

  @Override
  public LineStyle[] getLineStyles()
  {
    return new LineStyle[] { new LineStyle("Kijun", ChartType.LINE_UNI, GraphColorPalette.getAlertColor(), 1.5F, LineStyle.DASH0, true),
        new LineStyle("Tenkan", ChartType.LINE_UNI, Color.BLUE, 1.0F, LineStyle.DASH0, true),
        new LineStyle("Chikou", ChartType.LINE_UNI, ColorPalette.getPositiveText(), 1.5F, LineStyle.DASH2, true),
        new LineStyle("Senkou A", ChartType.LINE_UNI, ColorPalette.getPositiveText(), 1.0F, LineStyle.DASH0),
        new LineStyle("Senkou B", ChartType.LINE_UNI, GraphColorPalette.getAlertColor(), 1.0F, LineStyle.DASH0) };
  }

  @Override
  public ChartType[] getLineTypes(int index)
  {
    return new ChartType[] { ChartType.LINE_UNI };
  }

  @Override
  public void calculateFrom(ChartPanel chart, Parametres parameters, int start)
  {
    this.chart = chart;
    this.priceData = chart.getTicks();
    // The two keys match the parameters declared in getParameters, with defaults of 26 for the
    // mid-term period and 9 for the short-term period.
    int midTerm = parameters.getInt("Periode Mt");
    int cycle = parameters.getInt("Periode Ct");
    resetTicks();
    resize(tenkanValues);
    resize(chikouValues);
    resize(senkouAValues);
    resize(senkouBValues);

    for (int i = start; i < priceData.size(); i++)
    {
      // Each write is guarded by the list's size, so a list shorter than priceData leaves its
      // later bars unset instead of throwing.
      if (i < ticks.size())
      {
        ticks.set(i, computeMidpoint(i, midTerm)); // Kijun
      }

      if (i < tenkanValues.size())
      {
        tenkanValues.set(i, computeMidpoint(i, cycle)); // Tenkan
      }

      if (i < chikouValues.size())
      {
        if (start == 0)
        {
          // A full recalculation assigns every Chikou slot i the close from midTerm bars later.
          // Slots near the end get null when no such tick exists.
          chikouValues.set(i, computeChikou(i, midTerm));
        }
        else
        {
          // An incremental update fills only slot i - midTerm, whose source close is the current
          // bar i. For example, with midTerm 26 and i 100, slot 74 receives the close of bar 100.
          if ((i - midTerm) >= 0)
          {
            chikouValues.set((i - midTerm), computeChikou((i - midTerm), midTerm));
          }
        }
      }

      if (i < senkouAValues.size())
      {
        // Senkou A is computed after Kijun and Tenkan for the same i, because it reads both lists
        // at that index.
        senkouAValues.set(i, computeSenkouA(i, midTerm, cycle));
      }

      if (i < senkouBValues.size())
      {
        senkouBValues.set(i, computeSenkouB(i, midTerm));
      }
    }
  }

  private Double computeMidpoint(int i, int cycle)
  {
    double topCycle = 0.0D;
    double floor = Double.MAX_VALUE;
    // The window covers the cycle bars ending at i inclusive. For example, i = 30 and cycle = 9
    // scan bars 22 to 30. Ticks returned as null are skipped.
    for (int j = i - cycle + 1; j <= i; j++)
    {
      Tick tick = priceData.getTick(j);
      if (tick != null)
      {
        topCycle = Math.max(topCycle, tick.getHigh());
        floor = Math.min(floor, tick.getLow());
      }
    }
    // The low stays at Double.MAX_VALUE only when no tick in the window was found, and the result
    // is then null. The high starts at 0.
    if (floor < Double.MAX_VALUE)
    {
      return (topCycle + floor) / 2.0D;
    }
    return null;
  }

  private Double computeChikou(int i, int cycle)
  {
    Tick tick = priceData.getTick(i + cycle);
    if (tick != null)
    {
      return tick.getClose();
    }
    return null;
  }

  private Double computeSenkouA(int i, int cycle, int cycle2)
  {
	try
    {
    	// A null Kijun or Tenkan value makes the unboxing throw, and the catch turns that into a
    	// null Senkou A for the bar.
    	Double longTermAverage = (Double) ticks.get(i);
        Double shortTermAverage = tenkanValues.get(i);
        return (longTermAverage + shortTermAverage) / 2.0D;
	} catch (Exception e)
    {
		return null;
	}
    
  }

  private Double computeSenkouB(int i, int cycle)
  {
    // Senkou B is the same high-low midpoint taken over twice the mid-term window. For example,
    // the default 26 gives a 52-bar window.
    return computeMidpoint(i, 2 * cycle);
  }

}
