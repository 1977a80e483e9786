package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Methode de calcul du DPO : Detrended Price Oscillator.
 */
public class DetrendedPriceOscillator extends BaseIndicator {

  private List<Double> smaValues = new ArrayList<Double>();

  public DetrendedPriceOscillator() {
    code = "DPO";
    seriesData = new List[]{ticks};
  }

  @Override
  public int getPrecision() {
    return 6;
  }

  @Override
  public boolean isOscillator() {
    return true;
  }

  /**
   * Methode de description des parametres de cet Oscillator.
   *
   * @return parameters
   */
  @Override
  public Parameter[] getParameters() {

    Parameter par1 = new Parameter("param1", ParamType.INT);
    par1.setKey("Periode");
    par1.setMinimum(1.0);
    par1.setNumber(5.0);

    return new Parameter[]{par1};
  }

  @Override
  public GraphIndicatorFormat getDrawingStyle() {

    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("double");
    plotSettings.setDecimals(5); // numeric format
    plotSettings.setVisible(false); // voir ou ne pas voir l'indicateur dans le choix des indicateurs

    return plotSettings;
  }

  @Override
  public LineStyle[] getLineStyles() {

    return new LineStyle[]{new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0)};
  }

  @Override
  public void calculate(ChartPanel chart, Parametres par) {

    priceData = chart.getTicks();

    // Recuperation de la periode.
    int perDpo = par.getInt("Periode");

    computeValues(perDpo);

    // Definition du label.
    String s = getLabel();
    label = s + " - " + perDpo + " " + Messages.getLocalizedString("word.periods");
  }

  private double getSmaValue(int i) {
    return smaValues.get(i);
  }

  /**
   * @param n Periodes.
   */
  private void computeValues(int n) {
    ticks.clear();
    smaValues.clear();

    // Le closeSMAValues sur la periode.
    for (int i = 0; i < priceData.size(); i++) {
      try {
        // Warm-up bars without n closes of history store null; the second loop relies on smaUnits
        // being indexed like the ticks.
        smaValues.add(simpleMovingAverage(i, n));
      } catch (Exception e) {
        smaValues.add(null);
      }
    }
    // For n = 5 the shift is 1 + 2 = 3, so each close is compared with the average ending three
    // bars earlier.
    int shift = 1 + (int) Math.floor(n / 2D);

    // (closePrice - smaClosePrice[period / 2+1 termes en moins])
    for (int i = 0; i < priceData.size(); i++) {
      try {
        // The first shift + n - 1 values are null: a negative index or a null average throws and
        // is caught.
        double val = priceData.tickAt(i).getClose() - getSmaValue(i - shift);
        ticks.add(val);
      } catch (Exception e) {
        ticks.add(null);
      }
    }

  }

  /**
   * Methode de calcul de la moyenne mobile simple sur les cloture.
   *
   * @param idx    L'index.
   * @param period Le nombre de periodes.
   * @return simpleMovingAverage.
   */
  private double simpleMovingAverage(int idx, int period) {
    double s = 0.0;
    // Sums closes from idx - n + 1 to idx; with n = 5 and idx = 4 it uses bars 0 to 4.
    for (int i = idx - period + 1; i <= idx; i++) {
      s += priceData.tickAt(i).getClose();
    }
    return s / period;
  }

}
