/*
 * Smooths a stochastic oscillator and returns the end value of a linear regression on it at tick
 * n. The library oscillator over PerSTO ticks feeds a simple moving average over PerSTOK, and
 * RegressionEndValue over PerCRL reads that average. The whole chain is built anew on each
 * evaluate call, and any exception while reading it becomes an undefined value carrying its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.RegressionEndValue;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

/**
 * Indicateur Stochastique avec base Regression.
 */
public class StochasticOscillator extends BaseIndicator {
// --------------------------- CONSTRUCTORS ---------------------------

  public StochasticOscillator() {
  }

// --------------------- GETTER / SETTER METHODS ---------------------

  @Override
  public String getCode() {
    return "CRK";
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public Parameter[] getArrayParams() {
    // "n" is the tick index, and each of the three periods is at least 1 by its minimum.
    Parameter p1 = new Parameter("n", ParamType.INT);
    p1.setKey("n");
    p1.setMinimum(0);
    p1.setNumber(0);
    Parameter p2 = new Parameter("PerCRL", ParamType.INT);
    p2.setKey("PerCRL");
    p2.setMinimum(1);
    p2.setNumber(9);
    Parameter p3 = new Parameter("PerSTO", ParamType.INT);
    p3.setKey("PerSTO");
    p3.setMinimum(1);
    p3.setNumber(12);
    Parameter p4 = new Parameter("PerSTOK", ParamType.INT);
    p4.setKey("PerSTOK");
    p4.setMinimum(1);
    p4.setNumber(3);
    return new Parameter[]{p1, p2, p3, p4};
  }

  @Override
  public GraphIndicatorFormat getFormatGrapheIndic() {
    return new GraphIndicatorFormat();
  }

// ------------------------ INTERFACE METHODS ------------------------


// --------------------- Interface Indicator ---------------------

  @Override
  public double evaluate(int iteration, Parametres args) {
    int n = args.getInt("n");
    int PeriodeRegression = args.getInt("PerCRL");
    int PeriodeSTO = args.getInt("PerSTO");
    int PeriodeSTOK = args.getInt("PerSTOK");

    // Only tick n is checked here, and its absence gives a plain undefined value without a cause.
    if (tickAccess().getTick(n) == null) {
      return undefined(iteration);
    }

    try {
      // The fully qualified name is needed because this class's own simple name shadows the
      // library oscillator. The cast gives the getTick method reference the TickSeries functional
      // type.
      Series stoconstruct = new CachedSeries(new com.garverel.commun.indicators.StochasticOscillator((TickSeries) tickAccess()::getTick, PeriodeSTO).setForward());
      Series slowSTO = new CachedSeries(new SimpleMovingAverage(stoconstruct, PeriodeSTOK).setForward());

      Series serieResult = new RegressionEndValue(slowSTO, PeriodeRegression).setForward();
      return serieResult.valueAt(n);
    }
    catch (Exception e) {
      return undefinedWithCause(iteration, e);
    }
  }
}
