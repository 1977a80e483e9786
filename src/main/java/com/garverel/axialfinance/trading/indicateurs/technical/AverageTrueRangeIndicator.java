/*
 * Returns the exponential average of the true range at the cursor tick, passing "Periode" as both
 * window arguments of ExponentialWindowAverage. A null tick at the cursor gives a plain undefined
 * value before any series is built. Any exception raised while reading the series becomes an
 * undefined value carrying its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

/**
 * Deviation moyenne des prix sur une selection de ticks.
 */
public class AverageTrueRangeIndicator extends BaseIndicator {
  @Override
  public String getCode() {
    return "ATR";
  }

  @Override
  public int getType() {
    return 3;
  }

  @Override
  public Parameter[] getArrayParams() {
    // "n" selects the tick evaluated, and "Periode" is the averaging length, at least 1 by its
    // minimum.
    Parameter p1 = new Parameter("n", ParamType.INT);
    p1.setKey("n");
    p1.setMinimum(0);
    p1.setNumber(0);

    Parameter p2 = new Parameter("Periode", ParamType.INT);
    p2.setKey("Periode");
    p2.setMinimum(1);
    p2.setNumber(10);

    return new Parameter[]{p1, p2};
  }

  @Override
  public double evaluate(final int iteration, final Parametres args) {
    final int cursor = args.getInt("n");
    final int periode = args.getInt("Periode");

    if (tickAccess().getTick(cursor) == null) {
      return undefined(iteration);
    }

    // The series chain is rebuilt on every call and reads ticks through tickAccess only when
    // valueAt is called.
    final AbstractIndicator amplitudesAbs = new TrueRange(tickAccess()::getTick).setForward();
    final Series sigma = new ExponentialWindowAverage(new CachedSeries(amplitudesAbs), periode, periode).setForward();

    try {
      return sigma.valueAt(cursor);
    }
    catch (Exception e) {
      return undefinedWithCause(iteration, e);
    }
  }

  @Override
  public GraphIndicatorFormat getFormatGrapheIndic() {
    return new GraphIndicatorFormat();
  }
}
