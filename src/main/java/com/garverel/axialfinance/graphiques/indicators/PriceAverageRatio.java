package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

/**
 * Cet indicateur calcule le ratio du true range par rapport à sa moyenne mobile.
 *
 * <b>Paramètres :</b>
 * <ul>
 * <li>period1 : période de calcul de la moyenne
 * </ul>
 * 
 */
public class PriceAverageRatio extends BaseIndicator {


   /**
    * Construit un oscillateur true range / moyenne.
    */
   public PriceAverageRatio() {
      super();
      code = "SVR";
      seriesData = new List[] { ticks };
   }


   /**
    * L'indicateur est affiché avec 3 décimales.
    */
   public int getPrecision() {
      return 3;
   }


   @Override
   public Parameter[] getParameters() {
      Parameter param1 = new Parameter("param1", ParamType.INT);
      param1.setKey("Periode");
      param1.setMinimum(1d);
      param1.setNumber(14d);
      return new Parameter[] { param1 };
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


   /**
    * Calcule le ratio SVR.
    */
   public void calculate(ChartPanel chartPane, Parametres param) {
      priceData = chartPane.getTicks();
      int period1 = param.getInt("Periode");
      computeRatio(period1);
      label = getLabel() + " " + period1 + " " + Messages.getLocalizedString("word.periods");
   }


   /**
    * Calcule la série des ratios true range / moyenne du true range.
    */
   private void computeRatio(int period) {
      ticks.clear();
      // Caching keeps true range from being recomputed each time the average reads earlier bars.
      CachedSeries trueRange = new CachedSeries(new TrueRange(priceData::getTick));
      ExponentialWindowAverage ema = new ExponentialWindowAverage(trueRange, period, period);
      // A zero average gives an infinite or NaN ratio rather than an exception, so such values are
      // not turned into null.
      Series rangeOverVolatility = i -> trueRange.valueAt(i) / ema.valueAt(i);

      // Unlike calculateFrom, the list is rebuilt from scratch, so its size always equals the
      // number of bars.
      for (int i = 0; i < priceData.size(); i++) {
         try {
            ticks.add(rangeOverVolatility.valueAt(i));
         } catch (Exception e) {
            // Bars where true range or the average cannot be computed yet are kept as null to
            // preserve index alignment.
            ticks.add(null);
         }
      }
   }
}
