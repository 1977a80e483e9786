/*
 * Sets up a regression-channel indicator over the most recent bars. It declares an integer window
 * (minimum 3, default 30) and a price field (default close). On calculate it resets five value
 * lists to nulls, one per bar, and hands the channel computation to the inherited
 * computeRegression.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

import java.util.List;

/**
 * Calcule la stabilit de la variation de la plage de cots d'un actif.
 */
public class DirectionalRangeIndicator extends RegressionChannel {

   /**
    * Constructeur.
    */
   public DirectionalRangeIndicator() {
      this.code = "DRR";
      // The array order sets the series order: the two upper lists, then ticks, then the two lower
      // lists.
      seriesData = new List[] { upper2Values, upper1Values, ticks, lower1Values, lower2Values };
      lineStyles = getLineStyles();
   }

   @Override
   public Parameter[] getParameters() {
      Parameter variationParameter = new Parameter("param1", ParamType.INT);
      variationParameter.setKey("Variation");
      variationParameter.setMinimum(3.0);
      variationParameter.setNumber(30.0);
      Parameter priceParameter = new Parameter("param2", ParamType.PRIX);
      priceParameter.setKey("Prix");
      priceParameter.setValue(PriceField.CLOSE);
      return new Parameter[] { variationParameter, priceParameter };
   }

   @Override
   public void calculate(ChartPanel chart, Parametres parameters) {
      this.chart = chart;
      priceData = chart.getTicks();
      int priceField = parameters.getInt("Prix");
      endIndex = priceData.size() - 1;
      // The window ends on the last bar and reaches Variation bars back, clamped at 0. For
      // example, 100 bars and Variation 30 give indices 69 to 99, while 10 bars give 0 to 9.
      startIndex = Math.max(0, endIndex - parameters.getInt("Variation"));
      ticks.clear();
      upper2Values.clear();
      upper1Values.clear();
      lower1Values.clear();
      lower2Values.clear();
      // Each list gets one null per bar so its indices line up with priceData; entries stay null
      // unless computeRegression sets them.
      for (int i = 0; i < priceData.size(); i++) {
         ticks.add(null);
         upper2Values.add(null);
         upper1Values.add(null);
         lower1Values.add(null);
         lower2Values.add(null);
      }
      // computeRegression is inherited and reads startIndex, endIndex and the lists set up above.
      computeRegression(priceField);
      if (priceData.size() >= 3 && endIndex - startIndex >= 1) {
         return;
      }
   }

}
