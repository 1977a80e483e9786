/*
 * Computes the stochastic oscillator as two lines. The raw stochastic over "Periode" is smoothed
 * by the chosen moving average over "PeriodeK" to give %K, stored in ticks. %K is then smoothed
 * again over "PeriodeD" to give %D, stored in dValues. calculate reads the parameters, rebuilds
 * both series from bar 0, and then sets either a long or a short label. Line styles give %K the
 * default color and pick the %D style based on the platform mode.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickSeries;
import com.garverel.commun.indicators.averages.AdaptiveMovingAverage;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;
import com.garverel.commun.indicators.averages.HullMovingAverage;
import com.garverel.commun.indicators.averages.LinearWeightedAverage;
import com.garverel.commun.indicators.averages.ParabolicWeightedAverage;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.commun.indicators.averages.TriangularMovingAverage;
import com.garverel.commun.indicators.averages.WilderAverage;
import com.garverel.commun.indicators.averages.ZeroLagMovingAverage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class StochasticOscillator extends BaseIndicator {

  /**
   * %D values, the second plotted series, aligned index by index with ticks.
   */
  private List<Double> dValues = new ArrayList<>();

  public StochasticOscillator() {
    code = "STO";
    // Series 0 is %K and series 1 is %D, matching the order of the line styles.
    seriesData = (List[]) new List<?>[] {ticks, dValues};
    lineStyles = getLineStyles();
  }

  @Override
  public int getPrecision() {
    return 1;
  }

  @Override
  public boolean isOscillator() {
    return true;
  }

  @Override
  public Parameter[] getParameters() {
    Parameter per = new Parameter("param1", ParamType.INT);
    per.setKey("Periode");
    per.setMinimum(1);
    per.setNumber(12);
    Parameter perK = new Parameter("param2", ParamType.INT);
    perK.setKey("PeriodeK");
    perK.setMinimum(1);
    perK.setNumber(3);
    Parameter perD = new Parameter("param4", ParamType.INT);
    perD.setKey("PeriodeD");
    perD.setMinimum(1);
    perD.setNumber(5);
    // The smoother type is stored as an index and decoded in calculate with
    // MovingAverageType.fromIndex.
    Parameter type = new Parameter("param3", ParamType.MOVAVER);
    type.setKey("TypeMM");
    type.setValue(MovingAverageType.ARITH);
    return new Parameter[] {per, perK, perD, type};
  }

  @Override
  public GraphIndicatorFormat getDrawingStyle() {
    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("entier");
    plotSettings.setDecimals(5);
    plotSettings.setVisible(false);
    return plotSettings;
  }

  @Override
  public LineStyle[] getLineStyles() {
    LineStyle[] res = new LineStyle[2];

    res[0] = new LineStyle("%K", ChartType.LINE_UNI, getDefaultColor(), getLineWidth(),
        LineStyle.DASH0, true);

    LineStyle d;
    // In day-by-day mode, %D is a solid blue line built without the trailing flag. Otherwise it is
    // a dashed line (DASH2) in the contrast color.
    if (!PlatformInfo.isDayByDay()) {
      d = new LineStyle("%D", ChartType.LINE_UNI, GraphColorPalette.getDefaultContrastColor(),
          getLineWidth(), LineStyle.DASH2, true);
    } else {
      d = new LineStyle("%D", ChartType.LINE_UNI, new Color(0, 0, 255), getLineWidth(),
          LineStyle.DASH0);
    }

    res[1] = d;
    return res;
  }

  @Override
  public ChartType[] getLineTypes(int nbLine) {
    // The same line types as the band-width oscillator are offered, plus OUT.
    return new ChartType[] {ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.HISTO_UNI,
        ChartType.HISTO_UNI_VAR_PRICE, ChartType.HISTO_BI_VAR_PRICE, ChartType.HISTO_BI_SIGN,
        ChartType.HISTO_BI_SIGN_VAR, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI, ChartType.OUT};
  }

  @Override
  public void calculate(ChartPanel chart, Parametres ip) {
    priceData = chart.getTicks();
    int kper = ip.getInt("Periode");
    int dperK = ip.getInt("PeriodeK");
    int dperD = ip.getInt("PeriodeD");
    MovingAverageType type = MovingAverageType.fromIndex(ip.getInt("TypeMM"));
    computeLines(kper, dperK, dperD, type);
    // The long label, listing every period and the average type, is used only when the visible bar
    // count equals ChartPanel.initialIndex. Otherwise the label is compact, e.g. "…12-3-5" with
    // the defaults.
    if (chart.getVisibleBars() == ChartPanel.initialIndex) {
      label = getLabel() + kper + " " + Messages.getLocalizedString("word.periods") + " - %K "
          + dperK + " " + Messages.getLocalizedString("word.periods") + " - %D " + dperD + " "
          + Messages.getLocalizedString("word.periods") + " - " + Messages.getLocalizedString("word.movavg") + " "
          + type.getLabel();
    } else {
      label = getLabel() + kper + "-" + dperK + "-" + dperD;
    }
  }

  private void computeLines(int kper, int dperK, int dperD, MovingAverageType type) {
    // Both lists are rebuilt from scratch by appending, so their indexes line up with bars 0
    // through tickCount − 1.
    ticks.clear();
    dValues.clear();

    // The class is fully qualified because it has the same simple name as this indicator.
    com.garverel.commun.indicators.StochasticOscillator k =
        new com.garverel.commun.indicators.StochasticOscillator((TickSeries) priceData::tickAt, kper);
    // An unlisted average type throws here, before any loop, so the exception propagates out of
    // calculate.
    Series d = createSmoother(type, new CachedSeries(k), dperK);
    for (int i = 0; i < priceData.tickCount(); i++) {
      try {
        ticks.add(d.valueAt(i));
      } catch (Exception e) {
        // A failed bar appends null, so the list keeps one entry per bar and the %D pass can read
        // it by index.
        ticks.add(null);
      }
    }
    // The second smoother reads the %K list just filled. It must therefore run only after the
    // first loop has completed.
    d = createSmoother(type, (ind) -> (Double) ticks.get(ind), dperD);
    for (int i = 0; i < priceData.tickCount(); i++) {
      try {
        dValues.add(d.valueAt(i));
      } catch (Exception e) {
        dValues.add(null);
      }
    }
  }

  /**
   * Maps each supported average type to a smoother over k with window dper; any type not listed in
   * the switch throws IllegalArgumentException.
   */
  private Series createSmoother(MovingAverageType type, Series k, int dper) {
    switch (type) {
      case ARITH:
        return new SimpleMovingAverage(k, dper);
      case WEIGHT:
        return new LinearWeightedAverage(k, dper);
      case EXPON:
        return new ExponentialWindowAverage(k, dper);
      case SMOMAV:
        return new WilderAverage(k, dper);
      case VARIA:
        return new AdaptiveMovingAverage(k, dper);
      case TRIANG:
        return new TriangularMovingAverage(k, dper);
      case ZLMME:
        return new ZeroLagMovingAverage(k, dper);
      case HULL:
        return new HullMovingAverage(k, dper);
      case ENDPOINT:
        return new ParabolicWeightedAverage(k, dper);

      default:
        throw new IllegalArgumentException();
    }

  }



}
