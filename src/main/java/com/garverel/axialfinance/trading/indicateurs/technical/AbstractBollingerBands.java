/*
 * Computes bands around a linear-regression line of a weighted price and keeps them fixed across
 * evaluations of one chart frame. evaluate reads the three parameters and calls computeBands,
 * which sets upperBand and lowerBand. It then returns whichever band the subclass's getValue
 * picks. computeBands saves the last accepted bands and their date in the frame's map in the
 * shared VariableStore, so the result depends on the order in which dates are evaluated.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.VariableStore;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.RegressionEndValue;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StandardDeviation;

import java.util.HashMap;
import java.util.Map;

/**
 * Indicateur d'incertitude sur les cours via les bandes de Bolinger de la régression linéaire.
 */
public abstract class AbstractBollingerBands extends BaseIndicator {
  /**
   * Set by computeBands before getValue reads it; it may hold the freshly computed band or the
   * stored one.
   */
  protected double upperBand;
  protected double lowerBand;

  @Override
  public abstract String getCode();

// --------------------------- CONSTRUCTORS ---------------------------

  public AbstractBollingerBands() {
  }

// --------------------- GETTER / SETTER METHODS ---------------------

  @Override
  public int getType() {
    return 6;
  }

  @Override
  public Parameter[] getArrayParams() {
    // "n" is the cursor passed to every valueAt call below; the two periods are at least 1 by
    // their minimums.
    Parameter periodeOffset = new Parameter("n", ParamType.INT);
    periodeOffset.setKey("n");
    periodeOffset.setMinimum(0.0);
    periodeOffset.setNumber(0.0);

    Parameter periodeRegression = new Parameter("PeriodeRgl", ParamType.INT);
    periodeRegression.setKey("PeriodeRgl");
    periodeRegression.setMinimum(1.0);
    periodeRegression.setNumber(3);

    Parameter periodeEcartType = new Parameter("PeriodeStd", ParamType.INT);
    periodeEcartType.setKey("PeriodeStd");
    periodeEcartType.setMinimum(1.0);
    periodeEcartType.setNumber(7);

    return new Parameter[] {
      periodeOffset,
      periodeRegression,
      periodeEcartType };
  }

  @Override
  public GraphIndicatorFormat getFormatGrapheIndic() {
    GraphIndicatorFormat gif = new GraphIndicatorFormat();
    gif.setThickness(0);
    return gif;
  }

// ------------------------ INTERFACE METHODS ------------------------


// --------------------- Interface Indicator ---------------------

  @Override
  public double evaluate(final int iteration, final Parametres args) {
    final int cursor = args.getInt("n");
    final int periodeEcartType = args.getInt("PeriodeStd");
    final int periodeRegression = args.getInt("PeriodeRgl");

    try {
      computeBands(cursor, periodeEcartType, periodeRegression);
      return getValue();
    }
    catch (Exception e) {
      return undefinedWithCause(iteration, e);
    }
  }

// -------------------------- PROTECTED METHODS --------------------------

  protected abstract double getValue();

  protected void computeBands(final int cursor, final int periodeEcartType, final int periodeRegression) {
    // Weighted price with the close counted twice: open 10, high 12, low 8 and close 11 give
    // (10+12+8+22)/5 = 10.4.
    final Series prix = new CachedSeries(index -> {
      final Tick tick = tickAccess().getTick(index);
      return (tick.getOpen() + tick.getHigh() + tick.getLow() + (2 * tick.getClose())) / 5;
    });

    // The middle line is the regression end value of that price over PeriodeRgl ticks. The
    // standard deviation is then taken over PeriodeStd ticks of the regression series itself, not
    // of the raw price.
    final Series regression = new CachedSeries(new RegressionEndValue(prix, periodeRegression).setForward());
    final Series EcartType = new StandardDeviation(regression, periodeEcartType).setForward();

    final double milieu = regression.valueAt(cursor);
    // Each band sits two standard deviations from the middle, so a deviation of 1.5 around a
    // middle of 100 gives 103 and 97.
    final double def12 = 2 * EcartType.valueAt(cursor);
    upperBand = milieu + def12;
    lowerBand = milieu - def12;

    // The stored keys carry no indicator code, so every subclass evaluated in the same frame reads
    // and writes the same "BMG" entries.
    final VariableStore store = (VariableStore)ContexteBourse.get("VariablesRepository");
    Map variables = store.getMap(context().getIdFrame());
    double up;
    double down;
    long date;

    // First evaluation for this frame: create its map and accept the fresh bands.
    if (variables == null) {
      variables = new HashMap<String, Object>();
      store.putMap(context().getIdFrame(), variables);
      up = upperBand;
      down = lowerBand;
      date = context().getDate().getTime();
    }

    else if (context().getTicks().size() == periodeEcartType + periodeRegression) {
      // When the tick count equals PeriodeStd plus PeriodeRgl, the stored state is ignored and the
      // fresh bands are accepted.
      up = upperBand;
      down = lowerBand;
      date = context().getDate().getTime();
    }

    else {
      // If the map lacks these keys, the unboxing casts throw, and evaluate turns that into an
      // undefined value.
      date = (Long)variables.get("BMG.date");
      up = (Double)variables.get("BMG.up");
      down = (Double)variables.get("BMG.down");

      // On a later date, stored bands that still strictly contain the middle are kept; otherwise
      // the fresh bands replace them. Example: stored 105/95, middle 100 and fresh 103/97 give
      // 105/95, while a middle of 106 adopts the fresh bands.
      if (context().getDate().getTime() > date) {
        if (milieu < up && milieu > down) {
          upperBand = up;
          lowerBand = down;
        }
        else {
          up = upperBand;
          down = lowerBand;
        }

        date = context().getDate().getTime();
      }

      else {
        // On the same or an earlier date the stored bands are only read, never replaced, and they
        // override the output while they contain the middle.
        if (milieu < up && milieu > down) {
          upperBand = up;
          lowerBand = down;
        }
      }
    }

    // Written back on every call, including the unchanged values from the same-date branch.
    variables.put("BMG.date", date);
    variables.put("BMG.up", up);
    variables.put("BMG.down", down);
  }
}
