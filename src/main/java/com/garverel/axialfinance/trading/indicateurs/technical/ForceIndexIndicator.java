/*
 * Computes a smoothed force index at bar n. evaluate builds a cached per-bar series of volume
 * times the close change against the following bar. It then reads, at n, an
 * ExponentialWindowAverage of that series with Periode passed as both length arguments. Bars
 * lacking a neighbour give NaN in the raw series, and exceptions from the average come back
 * through undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

public class ForceIndexIndicator extends BaseIndicator
{

  @Override
  public String getCode()
  {
    return "FIX";
  }

  @Override
  public int getType()
  {
    return 2;
  }

  @Override
  public Parameter[] getArrayParams()
  {
    Parameter[] params =
        { new Parameter("n", ParamType.INT), new Parameter("Periode", ParamType.INT) };

    params[0].setKey("n");
    params[0].setMinimum(0);
    params[0].setNumber(0);

    params[1].setKey("Periode");
    params[1].setMinimum(1);
    params[1].setNumber(10);

    return params;
  }

  @Override
  public double evaluate(int index, Parametres params)
  {
    final int n = params.getInt("n");
    final int per = params.getInt("Periode");
    Tick tickN = tickAccess().getTick(n);

    // Nothing is built when bar n itself is missing.
    if (tickN == null)
    {
      return undefined(index);
    }
    else
    {
      // Raw force at bar i uses bar i + 1 as the comparison bar, so the last available bar has no
      // value. Example: volume 1000 with close 50 against 48 gives 2000.
      CachedSeries forceIndexSeries = new CachedSeries((i) ->
      {
        Tick tick = tickAccess().getTick(i);
        Tick nextTick = tickAccess().getTick(i + 1);

        if (tick != null && nextTick != null)
        {
          return tick.getVolume() * (tick.getClose() - nextTick.getClose());
        }
        else
        {
          // NaN, rather than an exception, marks a bar without a neighbour, and the average
          // receives it as an ordinary value.
          return Double.NaN;
        }
      });

      // On calcul la moyenne et renvoie la valeur :
      Series ema = new ExponentialWindowAverage(forceIndexSeries, per, per).setForward();

      try
      {
        return ema.valueAt(n);
      }
      catch (Exception ex)
      {
        return undefinedWithCause(index, ex);
      }

    }

  }

  @Override
  public GraphIndicatorFormat getFormatGrapheIndic()
  {
    return new GraphIndicatorFormat();
  }
}
