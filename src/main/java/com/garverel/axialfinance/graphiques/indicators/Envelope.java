/*
 * Turns the series left in ticks by the parent's calculateFrom into a symmetric percentage
 * envelope. Each value x becomes x·(1+v) in ticks and x·(1−v) in lowBand, where v is "Variation
 * (%)" divided by 100. Both lists are drawn together as a grey band over the price chart.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Enveloppe.
 * 
 */
public class Envelope extends MovingAverageIndicator2 {

   private List<Double> lowBand = new ArrayList<Double>();


   public Envelope() {
      super();
      code = "ENV";
      // ticks becomes the upper edge and lowBand the lower edge.
      seriesData = new List[] { ticks, lowBand };
      lineStyles = getLineStyles();
   }


   @Override
   public Parameter[] getParameters() {
      Parameter param1 = new Parameter("param1", ParamType.INT);
      param1.setKey("Periode");
      param1.setMinimum(1d);
      param1.setNumber(14d);
      Parameter param3 = new Parameter("param3", ParamType.MOVAVER);
      param3.setKey("Type");
      param3.setValue(MovingAverageType.ARITH);
      Parameter param4 = new Parameter("param4", ParamType.DOUBLE);
      param4.setKey("Variation (%)");
      param4.setStep(0.1);
      // The default of 1.0 means one percent once divided by 100 in calculateFrom.
      param4.setNumber(1.0);
      return new Parameter[] { param1, param3, param4 };
   }


   /**
    * L'enveloppe se déssine dans la fenêtre du graphique des prix.
    */
   @Override
   public boolean isOverlay() {
      return true;
   }


   @Override
   public LineStyle[] getLineStyles() {
      LineStyle s0 = new LineStyle(Messages.getLocalizedString("word.style"), ChartType.BAND, Color.GRAY, getLineWidth(), LineStyle.DASH0);
      return new LineStyle[] { s0 };
   }


   @Override
   public ChartType[] getLineTypes(int lineIndex) {
      // Every line index gets both a filled band and its outline.
      return new ChartType[] { ChartType.BAND, ChartType.BAND_OUTLINE };
   }


   /**
    * @see BaseIndicator.
    */
   public void calculateFrom(ChartPanel chartPane, Parametres param, int w) {
      // This must run first, because the loop reads the values it leaves in ticks and relies on
      // priceData being set for the range bound.
      super.calculateFrom(chartPane, param, w);
      resetTicks();
      resize(lowBand);
      double variation = param.getDouble("Variation (%)") / 100d;
      // Example: x=100 with "Variation (%)" at 1.0 gives v=0.01, so ticks is set to 101 and
      // lowBand to 99.
      for (int i = w; i < priceData.size(); i++) {
         // Each index is read before it is overwritten, so the upper value never feeds into a
         // later computation.
         if (hasValueAt(ticks, i)) {
            double x = getValueOf(ticks, i);
            ticks.set(i, x * (1d + variation));
            lowBand.set(i, x * (1d - variation));
         } else {
            // Bounds checks stop set from throwing when a list is shorter than priceData at this
            // index.
            if ((i >= 0) && (i < ticks.size())) {
               ticks.set(i, null);
            }
            if ((i >= 0) && (i < lowBand.size())) {
               lowBand.set(i, null);
            }
         }
      }
   }

}
