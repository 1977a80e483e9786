package com.garverel.axialfinance.graphiques.indicators;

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
import com.garverel.commun.indicators.RegressionEndValue;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StochasticOscillator;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 *  This plot is made by two curves :<br>
 *  <p>
 * - "CRL" : the regression end value of the "STOK" curve
 * - "STOK" : a Stochastic Oscillator smoothed by a Simple Moving Average
 */

public class RateOfChangeStochastic extends BaseIndicator {

  private List<Double> rocValues = new ArrayList<Double>();

  public RateOfChangeStochastic() {
    code = "CRK";
    // Order matters: index 0 is the regression curve and index 1 the smoothed stochastic, matching
    // the two line styles returned by getLineStyles.
    seriesData = new List[]{ticks, rocValues};
    lineStyles = getLineStyles();
  }

  @Override
  public int getPrecision() {
    return 1;
  }

  /**
   * Methode de description des parametres de cet indicateur.
   *
   * @return parameters
   */
  @Override
  public Parameter[] getParameters() {

    Parameter par1 = new Parameter("param1", ParamType.INT);
    par1.setKey("Per CRL");
    par1.setMinimum(1.0);
    par1.setNumber(9.0); // periode par defaut pour la regression (9)

    Parameter par2 = new Parameter("param2", ParamType.INT);
    par2.setKey("Per STO");
    par2.setMinimum(1.0);
    par2.setNumber(12.0); // periode par defaut pour le Stochastic Oscillator (12)

    Parameter par3 = new Parameter("param3", ParamType.INT);
    par3.setKey("Per STOK");
    par3.setMinimum(1.0);
    par3.setNumber(3.0); // periode par defaut pour le lissage du Stochastic Oscillator (3)

    return new Parameter[]{par1, par2, par3};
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
  public LineStyle[] getLineStyles() {

    Color gray;
    // The second line is white on a dark background and dark gray otherwise.
    if (GraphColorPalette.isBackgroundDark(chart)) {
      gray = Color.WHITE;
    } else {
      gray = Color.DARK_GRAY;
    }

    return new LineStyle[]{
        new LineStyle(Messages.getLocalizedString("word.style") + "CRL", ChartType.LINE_BI, GraphColorPalette.getAccentColor(), getLineWidth(), LineStyle.DASH0, true),
        new LineStyle(Messages.getLocalizedString("word.style") + "STOK", ChartType.LINE_UNI, gray, getLineWidth(), LineStyle.DASH3, true)
    };
  }

  @Override
  public void calculate(ChartPanel chart, Parametres par) {

    priceData = chart.getTicks();

    // Recuperation des parametres crl, sto et k.
    int perCrl = par.getInt("Per CRL");
    int perSto = par.getInt("Per STO");
    int perK = par.getInt("Per STOK");

    computeRocStochastic(perSto, perK, perCrl);

    String s = getLabel();
    // With the defaults the label ends in "9/12/3", that is regression, stochastic and smoothing
    // periods in that order.
    label = s + " : " + perCrl + "/" + perSto + "/" + perK + " " + Messages.getLocalizedString("word.periods");

  }

  /**
   * The regression reads rocValues, so the smoothed series must be filled completely before the
   * second loop starts; both lists end with exactly priceData.size() entries, null where a value
   * could not be computed.
   */
  private void computeRocStochastic(int perSto, int perSto_K, int perCrl) {
    ticks.clear();
    rocValues.clear();

    // Lecture et calcul : x = sto sur la periode demandee + mm sur periode K sur x
    Series rs = new CachedSeries(new StochasticOscillator(priceData::tickAt, perSto));
    Series r = new SimpleMovingAverage(rs, perSto_K);

    for (int i = 0; i < priceData.size(); i++) {
      try {
        // Early bars that lack enough history for the oscillator or the average throw, and are
        // stored as null so indexes stay aligned with the ticks.
        rocValues.add(r.valueAt(i));
      } catch (Exception e) {
        rocValues.add(null);
      }
    }

    // Lecture et calcul :	x = regression value (extremite droite) sur les valeurs lissees
    Series r2 = new RegressionEndValue(rocValues::get, perCrl);

    for (int i = 0; i < priceData.size(); i++) {
      try {
        ticks.add(r2.valueAt(i));
      } catch (Exception e) {
        ticks.add(null);
      }
    }
  }

}
