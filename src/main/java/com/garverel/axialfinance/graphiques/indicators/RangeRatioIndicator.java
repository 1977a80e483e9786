package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;

import java.util.List;

/**
 * Oscillator: the true range of each bar divided by the range of the last period bars together
 * with the close just before them.
 */
public class RangeRatioIndicator extends BaseIndicator {

   /**
    * Constructeur.
    */
   public RangeRatioIndicator() {
      this.code = "VOR";
      // ticks must be the list given here, because computeRatios fills it in place.
      seriesData = new List[] { ticks };
   }

   @Override
   public int getPrecision() {
      return 3;
   }

   @Override
   public boolean isOscillator() {
      return true;
   }

   @Override
   public Parameter[] getParameters() {
      Parameter period = new Parameter("param1", ParamType.INT);
      period.setKey("Periode");
      period.setMinimum(1.0);
      period.setNumber(5.0);
      return new Parameter[] { period };
   }

   @Override
   public GraphIndicatorFormat getDrawingStyle() {
      super.getDrawingStyle();
      plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
      plotSettings.setTitle("double");
      plotSettings.setDecimals(5);
      plotSettings.setVisible(false);
      return plotSettings;
   }

   @Override
   public void calculate(ChartPanel graph, Parametres parameters) {
      priceData = graph.getTicks();
      int periode = parameters.getInt("Periode");
      computeRatios(periode);
      label = getLabel() + " " + periode + " " + Messages.getLocalizedString("word.periods");
   }

   /**
    * Calcule les rapports volatilits pour une priodicit donne.
    * 
    * @param period
    *           la priodicit du range
    */
   private void computeRatios(int period) {
      ticks.clear();
      Series trueRange = new TrueRange(priceData::getTick);
      for (int i = 0; i < priceData.size(); i++) {
         try {
            // If there are not enough earlier bars, the tick lookup throws and that index is
            // stored as null.
            ticks.add(trueRange.valueAt(i) / rangeOf(i, period));
         } catch (Exception e) {
            ticks.add(null);
         }
      }
   }

   /**
    * <p>
    * Retourne le range d'une cotation donne.
    * </p>
    * <p>
    * Le range d'une cotation est :
    * </p>
    * <p>
    * &nbsp;&nbsp;&nbsp;R(i) = Max(H(i), C(i-1)) -Min(L(i), C(i-1))
    * </p>
    * <p>o:</p>
    * <dl><dt>H(i)</dt><dd> sont les plus hauts pour la cotation d'indice i</dd></dl>
    * <dl><dt>L(i)</dt><dd> sont les plus bas pour la cotation d'indice i</dd></dl>
    * <dl><dt>C(i)</dt><dd> sont les cours de clture pour la cotation d'indice i</dd></dl>
    * 
    * @param position
    *           la cotation terme.
    * @param periode
    *           la priodicit de la cotation.
    * @return le range de la cotation termine l'indice <code>position</code> et de priodicit <code>periode</code>.
    */
   private double rangeOf(int position, int periode) {
      // This needs position - periode >= 0 for the close before the window; with position 4 and
      // periode 5, index -1 is requested.
      Tick tmpTick = priceData.getTick(position - periode + 1);
      double max = tmpTick.getHigh();
      double min = tmpTick.getLow();
      for (int i = position - periode + 2; i <= position; i++) {
         tmpTick = priceData.getTick(i);
         max = max < tmpTick.getHigh() ? tmpTick.getHigh() : max;
         min = min > tmpTick.getLow() ? tmpTick.getLow() : min;
      }
      return Math.max(max, priceData.getTick(position - periode).getClose()) - Math.min(min, priceData.getTick(position - periode).getClose());
   }
}
