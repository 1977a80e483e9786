/*
 * Builds a channel from exponential window averages of the high, close and low prices over one
 * "Periode" window, which defaults to 34. The three averages are filled from index w into
 * highAverage, ticks and lowAverage. Those lists are exposed through seriesData in that order, so
 * the chart draws the high and low averages as band edges and the close average as the middle
 * line. A bar whose averages cannot be computed gets null in all three lists.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Canal de variation.
 *
 * <b>Paramètres :</b>
 * <ul>
 * <li>période : période de la moyenne mobile des hauts, des clôtures et des bas.
 * </ul>
 * 
 */
public class HighLowChannel extends BaseIndicator {

   private List<Double> highAverage = new ArrayList<Double>();
   private List<Double> lowAverage = new ArrayList<Double>();


   /**
    * Construit un canal de variation.
    */
   public HighLowChannel() {
      super();

      code = "VRH";
      // Indices here line up with getLineTypes: 0 and 2 are band edges and 1 is a plain line.
      seriesData = new List[] { highAverage, ticks, lowAverage };
      lineStyles = getLineStyles();
   }


   /**
    * Averages are shown with six decimals.
    */
   public int getPrecision() {
      return 6;
   }


   @Override
   public Parameter[] getParameters() {
      Parameter param1 = new Parameter("param1", ParamType.INT);
      param1.setKey("Periode");
      param1.setMinimum(1.0);
      param1.setNumber(34.0);
      return new Parameter[] { param1 };
   }


   @Override
   public LineStyle[] getLineStyles() {
      // All three lines share magenta and the indicator's line width, and only their labels tell
      // them apart.
      LineStyle lstyle1 = new LineStyle("H", ChartType.BAND_DOUBLE, Color.MAGENTA, getLineWidth(), LineStyle.DASH0);
      LineStyle lstyle2 = new LineStyle("C", ChartType.LINE_UNI, Color.MAGENTA, getLineWidth(), LineStyle.DASH0);
      LineStyle lstyle3 = new LineStyle("L", ChartType.BAND_DOUBLE, Color.MAGENTA, getLineWidth(), LineStyle.DASH0);
      return new LineStyle[] { lstyle1, lstyle2, lstyle3 };
   }


   @Override
   public ChartType[] getLineTypes(int lineIndex) {
      // Any index other than 0 or 2, including out-of-range ones, falls back to LINE_UNI.
      if ((lineIndex == 0) || (lineIndex == 2)) { return new ChartType[] { ChartType.BAND_DOUBLE }; }
      return new ChartType[] { ChartType.LINE_UNI };

   }


   /**
    * Calcule les moyennes mobiles des hauts, des clôtures et des bas.
    */
   public void calculateFrom(ChartPanel chartPane, Parametres param, int w) {
      // The chart and its ticks are stored first because the price series below read ticks through
      // priceData::getTick.
      chart = chartPane;
      priceData = chart.getTicks();
      int period = param.getInt("Periode");
      // All three lists are prepared before the loop, since set(i, ...) needs index i to already
      // exist.
      resetTicks();
      resize(highAverage);
      resize(lowAverage);
      // Each series reads one price field, chosen by the PriceField index, from the same ticks.
      TickPriceSeries highPrice = new TickPriceSeries(priceData::getTick, PriceField.HIGH.getIndex());
      TickPriceSeries lowPrice = new TickPriceSeries(priceData::getTick, PriceField.LOW.getIndex());
      TickPriceSeries closePrice = new TickPriceSeries(priceData::getTick, PriceField.CLOSE.getIndex());
      // The three averages share the same period, so the channel edges and middle react at the
      // same speed.
      Series highEma = new ExponentialWindowAverage(highPrice, period);
      Series ema = new ExponentialWindowAverage(closePrice, period);
      Series lowEma = new ExponentialWindowAverage(lowPrice, period);
      for (int i = w; i < priceData.size(); i++) {
         try {
            // The lists are written one after another, so a failure in ema or lowEma can leave
            // highAverage already set for this index.
            highAverage.set(i, highEma.valueAt(i));
            ticks.set(i, ema.valueAt(i));
            lowAverage.set(i, lowEma.valueAt(i));
         } catch (Exception e) {
            // The catch then nulls all three together so no index keeps a partial channel. It does
            // this only when every list reaches i, to avoid an out-of-range set.
            if ((i >= 0) && (i < ticks.size()) && (i < highAverage.size()) && (i < lowAverage.size())) {
               ticks.set(i, null);
               highAverage.set(i, null);
               lowAverage.set(i, null);
            }
         }
      }
   }

}
