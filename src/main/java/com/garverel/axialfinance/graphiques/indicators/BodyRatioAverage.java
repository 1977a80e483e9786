package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Body Ratio Average
 */
public class BodyRatioAverage extends BaseIndicator {

  public BodyRatioAverage() {
    code = "OCV";
    seriesData = new List[]{ticks};
  }

  @Override
  public int getPrecision() {
    return 3;
  }

  @Override
  public Parameter[] getParameters() {

    Parameter par1 = new Parameter("param1", ParamType.INT);
    par1.setKey("Periode");
    par1.setMinimum(1.0);
    par1.setNumber(10.0);

    return new Parameter[]{par1};
  }

  @Override
  public GraphIndicatorFormat getDrawingStyle() {

    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("double");
    plotSettings.setDecimals(5); // numeric format
    plotSettings.setVisible(true); // voir ou ne pas voir l'indicateur dans le choix des indicateurs

    return plotSettings;
  }

  @Override
  public void calculate(ChartPanel chart, Parametres par) {

    priceData = chart.getTicks();

    // Recuperation de la periode.
    int perBodyRatio = par.getInt("Periode");

    fillValues(perBodyRatio);

    String s = getLabel();
    label = s + " en % (MM sur " + perBodyRatio + " " + Messages.getLocalizedString("word.periods") + ")";
  }

  /**
   * @param n Nombre de periodes.
   */
  private void fillValues(int n) {
    ticks.clear();
    for (int i = 0; i < priceData.size(); i++) {
      try {
        // Any failure, such as too little history, becomes null so the series stays aligned with
        // the ticks.
        ticks.add(bodyRatioAverage(i, n));
      } catch (Exception e) {
        ticks.add(null);
      }
    }
  }

  /**
   * Moyenne sur la periode du rapport |open - close| / (high - low).
   * Une barre dont le high ne depasse pas le low compte pour 1.
   *
   * @param idx    L'index.
   * @param period Le nombre de periodes.
   * @return boddyRatio.
   */
  private double bodyRatioAverage(int idx, int period) {
    double m = 0.0;
    // Needs period bars ending at idx; earlier indexes throw and fillValues stores null for them.
    for (int i = idx - period + 1; i <= idx; i++) {
      Tick tock = priceData.tickAt(i);
      // A bar with high equal to or below low would divide by zero or give a negative ratio, so it
      // counts as a full body of 1.
      if (tock.getHigh() > tock.getLow()) {
        m += Math.abs(tock.getOpen() - tock.getClose()) / (tock.getHigh() - tock.getLow());
      } else {
        m++; // range nul : ratio compte pour 1.
      }
    }
    // Si 5 cotes nuls alors 5/5 = 1.
    return m / period;
  }

}
