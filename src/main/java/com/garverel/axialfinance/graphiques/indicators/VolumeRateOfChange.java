package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Cet indicateur calcule la variation de volume par rapport à une période précédente de cours.
 *
 * <b>Paramètres :</b>
 * <ul>
 * <li>period1 : période de mesure des variations de volume
 * </ul>
 * 
 */
public class VolumeRateOfChange extends BaseIndicator {


   /**
    * Construit un indicateur de variations de volumes.
    */
   public VolumeRateOfChange() {
      super();
      code = "VROC";
      seriesData = new List[] { ticks };
   }


   /**
    * les variations instantannées sont affichées avec 2 décimales.
    */
   public int getPrecision() {
      return 2;
   }


   @Override
   public Parameter[] getParameters() {
      Parameter param1 = new Parameter("param1", ParamType.INT);
      param1.setKey("Periode");
      param1.setMinimum(1d);
      param1.setNumber(5d);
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
    * Calcule la variation sur period1.
    */
   public void calculate(ChartPanel chartPane, Parametres param) {
      priceData = chartPane.getTicks();
      int period1 = param.getInt("Periode");
      computeValues(period1);
      label = getLabel() + " " + period1 + " " + Messages.getLocalizedString("word.periods");
   }


   /**
    * Calcule la série des variations de volume en pourcentage.
    */
   private void computeValues(int pVroc) {
      ticks.clear();
      // The list is cleared and rebuilt so one entry exists per bar, with null where no value can
      // be computed.
      for (int i = 0; i < priceData.size(); i++) {
         try {
            double vroc = rateOfChange(i, pVroc);
            ticks.add(vroc);
         } catch (Exception e) {
            ticks.add(null);
         }
      }
   }


   private double rateOfChange(int point, int pVroc) {
      // For point < pVroc the index is negative; the resulting exception is caught by the caller
      // and the bar is stored as null.
      double preprice = priceData.getTick(point - pVroc).getVolume();
      // Percent change against the volume pVroc bars back, e.g. 150 versus 100 gives 50; a zero
      // earlier volume yields 0 instead of dividing by zero.
      return preprice != 0d ? 100 * (priceData.getTick(point).getVolume() - preprice) / preprice : 0d;
   }
}
