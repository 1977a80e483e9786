/*
 * Measures directional movement relative to true range at the cursor tick. For a window start i,
 * mvn and mvd divide the summed up-moves or down-moves over Periode ticks by the summed true range
 * of the same ticks. The absolute gap between them is averaged over Periode, then multiplied by
 * the Periode average of true range and by 100. Exceptions, including a null tick dereferenced in
 * upMove or downMove, become undefined values carrying their cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class CumulativeStrengthIndex extends BaseIndicator {
// --------------------------- CONSTRUCTORS ---------------------------

  public CumulativeStrengthIndex() {
  }

// --------------------- GETTER / SETTER METHODS ---------------------

  @Override
  public String getCode() {
    return "CSI";
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public Parameter[] getArrayParams() {
    final Parameter p1 = new Parameter("n", ParamType.INT);
    p1.setKey("n");
    p1.setMinimum(0);
    p1.setNumber(0);

    final Parameter p2 = new Parameter("Periode", ParamType.INT);
    p2.setKey("Periode");
    p2.setMinimum(1);
    p2.setNumber(10);

    return new Parameter[] {p1, p2};
  }

  @Override
  public double evaluate(final int iteration, final Parametres args) {
    final int cursor = args.getInt("n");
    final int periode = args.getInt("Periode");

    if (tickAccess().getTick(cursor) == null) {
      return undefined(iteration);
    }

    final AbstractIndicator amplitudesAbs = new TrueRange(tickAccess()::getTick).setForward();

    final Series mvn = i -> {
      double sumhausse = 0;

      double sumAmplituude = 0;

      // The window covers indices i to i+Periode-1, and upMove reads t+1, so one tick beyond the
      // window is also needed.
      for (int t = i + periode - 1; t >= i; t--) {
        sumhausse = sumhausse + upMove(t);

        sumAmplituude = sumAmplituude + amplitudesAbs.valueAt(t);
      }

      // If the window's true range sums to zero, this double division gives NaN or infinity rather
      // than an exception.
      return sumhausse / sumAmplituude;
    };

    final Series mvd = i -> {
      double sumbaisse = 0;

      double sumAmplituude = 0;

      for (int t = i + periode - 1; t >= i; t--) {
        sumbaisse = sumbaisse + downMove(t);

        sumAmplituude = sumAmplituude + amplitudesAbs.valueAt(t);
      }

      return sumbaisse / sumAmplituude;
    };

    // mvn and mvd are plain lambdas, so each index the average requests sums its whole window
    // again.
    final Series diff = new SimpleMovingAverage(i -> Math.abs(mvn.valueAt(i) - mvd.valueAt(i)), periode).setForward();

    final Series mmea = new SimpleMovingAverage(amplitudesAbs, periode).setForward();

    final Series result = i -> (diff.valueAt(i) * mmea.valueAt(i) * 100);

    try {
      return result.valueAt(cursor);
    }
    catch (Exception e) {
      return undefinedWithCause(iteration, e);
    }
  }

  @Override
  public GraphIndicatorFormat getFormatGrapheIndic() {
    return new GraphIndicatorFormat();
  }

  /**
   * The up-move is dh = high(i) - high(i+1), taken when the high did not fall and either the low
   * did not fall or dh is at least the low's drop. Example: highs 12 and 10 with lows 9 and 10
   * give dh 2 and dl -1, so 2.
   */
  private double upMove(final int i) {
    final Tick tick = tickAccess().getTick(i);

    final double dh = tick.getHigh() - tickAccess().getTick(i + 1).getHigh();
    final double dl = tick.getLow() - tickAccess().getTick(i + 1).getLow();

    double hausse = 0;

    if (dh >= 0 && dl >= 0) {
      hausse = dh;
    }

    if (dh >= 0 && dl < 0) {
      if (dh >= -dl) {
        hausse = dh;
      }
    }

    return hausse;
  }

  /**
   * The down-move is the low's drop -dl, taken when both high and low fell or when the high rose
   * by less than the low fell. A tie dh == -dl counts as up, so at most one of upMove and downMove
   * is non-zero, and an inside bar gives zero to both. Example: dh 1 and dl -3 give 3.
   */
  private double downMove(final int i) {
    final Tick tick = tickAccess().getTick(i);

    final double dh = tick.getHigh() - tickAccess().getTick(i + 1).getHigh();
    final double dl = tick.getLow() - tickAccess().getTick(i + 1).getLow();

    double baisse = 0;

    if (dh < 0 && dl < 0) {
      baisse = -dl;
    }

    if (dh >= 0 && dl < 0) {
      if (dh < -dl) {
        baisse = -dl;
      }
    }

    return baisse;
  }
}
