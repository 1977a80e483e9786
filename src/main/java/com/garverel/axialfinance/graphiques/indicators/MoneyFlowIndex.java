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
 * Methode de calcul du Money Flow Index.
 */

public class MoneyFlowIndex extends BaseIndicator {

  public MoneyFlowIndex() {
    code = "MFI";
    seriesData = new List[]{ticks};
  }

  @Override
  public int getPrecision() {
    return 2;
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
    par1.setNumber(10.0);

    return new Parameter[]{par1};
  }

  @Override
  public GraphIndicatorFormat getDrawingStyle() {
    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("entier");
    plotSettings.setDecimals(5); // numeric format
    plotSettings.setVisible(false); // voir ou ne pas voir l'indicateur dans le choix des indicateurs

    return plotSettings;
  }

  @Override
  public void calculate(ChartPanel chart, Parametres par) {

    // Recuperation des cours.
    priceData = chart.getTicks();

    // Recuperation de la periode.
    int periode = par.getInt("Periode");

    // Remplir les valeurs correspondantes aux cours.
    computeMoneyFlow(periode);

    String s = getLabel();
    label = s + " " + periode + " " + Messages.getLocalizedString("word.periods");
  }

  /**
   * @param n Le nombre de periodes.
   */
  private void computeMoneyFlow(int n) {
    ticks.clear();
    double cmf_h = 0.0;
    double cmf_l = 0.0;
    for (int i = 0; i < priceData.size(); i++) {
      try {
        cmf_h = 0.0;
        cmf_l = 0.0;
        // Leve une exception si le tick courant n'existe pas.
        priceData.tickAt(i);
        // Each step compares the typical price of bar j with bar j - 1, so one extra bar of
        // history is needed: the first value appears at i = n.
        for (int j = i - n + 1; j <= i; j++) {
          Tick t = priceData.tickAt(j - 1);
          double prevTp = (t.getHigh() + t.getLow() + t.getClose()) / 3.0;
          t = priceData.tickAt(j);
          double tp = (t.getHigh() + t.getLow() + t.getClose()) / 3.0;
          // An equal typical price is ignored.
          if (tp > prevTp)
            cmf_h += tp * t.getVolume();
          else if (tp < prevTp)
            cmf_l += tp * t.getVolume();
        }
        // MFI = 100 - ( 100/ (1 + PositiveFlow / NegativeFlow ) )
        double mfi = 100D - (100D / (1D + (cmf_h / cmf_l)));
        ticks.add(mfi);
      } catch (Exception e) {
        ticks.add(null);
      }
    }
  }

}
