/*
 * Computes the ratio between the price range and the summed close-to-close changes over Periode
 * ticks starting at the cursor. The ratio is large when price spans a wide range with little
 * back-and-forth movement. A missing tick inside the window throws, and evaluate turns that into
 * an undefined value.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commons.Tick;

/**
 * Vertical Horizontal Filtre (identification de la tendance :horizonale ou verticale).
 */
public class VerticalHorizontalFilter extends BaseIndicator {
  @Override
  public String getCode() {
    return "VHF";
  }

  @Override
  public int getType() {
    return 6;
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

    return new Parameter[]{p1, p2};
  }

  @Override
  public double evaluate(final int iteration, final Parametres args) {
    final int cursor = args.getInt("n");
    final int blindage = args.getInt("Periode");

    if (tickAccess().getTick(cursor) == null) {
      return undefined(iteration);
    }

    try {
      return verticalHorizontal(cursor, blindage);
    }
    catch (Exception e) {
      return undefinedWithCause(iteration, e);
    }
  }

  @Override
  public GraphIndicatorFormat getFormatGrapheIndic() {
    return new GraphIndicatorFormat();
  }

// -------------------------- PRIVATE METHODS --------------------------

  private double verticalHorizontal(final int cursor, final int blindage) {
    // Starts from the farthest tick of the window, at index cursor+Periode-1, then folds in the
    // others down to the cursor.
    Tick tick = tickAccess().getTick(cursor + blindage - 1);

    double hauptHa = tick.getHigh();
    double bassTHa = tick.getLow();

    for (int off = cursor + blindage - 2; off >= cursor; off--) {
      tick = tickAccess().getTick(off);
      if (hauptHa < tick.getHigh()) {
        hauptHa = tick.getHigh();
      }
      if (bassTHa > tick.getLow()) {
        bassTHa = tick.getLow();
      }
    }

    double hausseBaisse = 0.0D;

    // Sums Periode-1 differences, each between tick i and tick i+1. Example with Periode 3: highs
    // 10, 12, 11 and lows 8, 9, 7 give a range of 5; closes 9, 11, 8 give 2 + 3 = 5, so the result
    // is 1.0.
    for (int i = cursor + blindage - 2; i >= cursor; i--) {
      hausseBaisse += Math.abs(tickAccess().getTick(i).getClose() - tickAccess().getTick(i + 1).getClose());
    }

    double result = 0.0D;
    // A zero sum, as with Periode 1 or constant closes, returns 0 instead of dividing.
    if (hausseBaisse != 0.0D) {
      result = (hauptHa - bassTHa) / hausseBaisse;
    }

    return result;
  }
}
