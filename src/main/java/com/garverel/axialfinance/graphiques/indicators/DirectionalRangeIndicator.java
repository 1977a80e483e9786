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
      // All five lists are refilled with nulls on every calculate, so each has exactly one entry
      // per tick.
      seriesData = new List[] { values1, values2, ticks, values3, values4 };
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
      series = chart.getTicks();
      int priceField = parameters.getInt("Prix");
      lastIndex = series.getSize() - 1;
      // The regression window ends on the last bar and starts Variation bars before it, but never
      // before 0.
      firstIndex = Math.max(0, lastIndex - parameters.getInt("Variation"));
      ticks.clear();
      values1.clear();
      values2.clear();
      values3.clear();
      values4.clear();
      for (int i = 0; i < series.getSize(); i++) {
         ticks.add(null);
         values1.add(null);
         values2.add(null);
         values3.add(null);
         values4.add(null);
      }
      // computeRegression is inherited and reads firstIndex, lastIndex and the lists set up above.
      computeRegression(priceField);
      if (series.getSize() >= 3 && lastIndex - firstIndex >= 1) {
         return;
      }
   }

}
