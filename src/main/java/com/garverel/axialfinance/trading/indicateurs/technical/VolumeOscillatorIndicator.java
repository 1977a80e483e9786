/*
 * Computes a volume oscillator at bar n from two exponential window averages of volume that read
 * one cached volume series. The short average runs over PeriodeCt and the long one over PeriodeLt.
 * The result, read at n, is 1 minus the long average over the short one. A missing bar n gives
 * undefined, and exceptions give undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

public class VolumeOscillatorIndicator extends BaseIndicator
{

  @Override
  public String getCode()
  {
    return "VOS";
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
        { new Parameter("n", ParamType.INT), new Parameter("PeriodeCt", ParamType.INT),
            new Parameter("PeriodeLt", ParamType.INT) };

    params[0].setKey("n");
    params[0].setMinimum(0);
    params[0].setNumber(0);
    params[1].setKey("PeriodeCt");
    params[1].setMinimum(1);
    // The defaults are 5 bars for the short average and 10 bars for the long one.
    params[1].setNumber(5);
    params[2].setKey("PeriodeLt");
    params[2].setMinimum(1);
    params[2].setNumber(10);

    return params;
  }

  @Override
  public double evaluate(int index, Parametres params)
  {
    final int n = params.getInt("n");
    final int perCt = params.getInt("PeriodeCt");
    final int perLt = params.getInt("PeriodeLt");

    Tick tickN = tickAccess().getTick(n);

    if (tickN == null)
    {
      return undefined(index);
    }
    else
    {
      CachedSeries cs = new CachedSeries((i) ->
      {
        Tick tick = tickAccess().getTick(i);
        // A missing bar becomes NaN in the series rather than an exception.
        return tick == null ? Double.NaN : tick.getVolume();
      });

      AbstractIndicator emaCt = new ExponentialWindowAverage(cs, perCt, perCt).setForward();
      AbstractIndicator emaLt = new ExponentialWindowAverage(cs, perLt, perLt).setForward();

      // Example: a short average of 1200 and a long one of 1000 give 1 - 1000/1200 ≈ 0.167,
      // positive when recent volume runs above the long average. A short average of 0 yields an
      // infinite or NaN double rather than an exception, so the catch below does not see it.
      Series ema = (i) -> 1 - emaLt.valueAt(i) / emaCt.valueAt(i);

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
