package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Cet indicateur calcule des bandes équidistantes de la moyenne des prix.
 * La distance de la bande est un pourcentage de la moyenne du true range.
 *
 * <b>Paramètres :</b>
 * <ul>
 * <li>period : période de calcul des moyennes
 * <li>variation : pourcentage de la moyenne du true range appliqué de part et d'autre de la moyenne
 * </ul>
 * 
 */
public class PercentBand extends BaseIndicator {

   private List<Double> lowerBand = new ArrayList<Double>();


   /**
    * Construit une bande de prix.
    */
   public PercentBand() {
      super();

      code = "KBD";
      seriesData = new List[] { ticks, lowerBand };
      lineStyles = getLineStyles();
   }


   /**
    * La bande se mesure en prix et est affichée avec 3 décimales.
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
      Parameter param4 = new Parameter("param4", ParamType.DOUBLE);
      param4.setKey("Variation (%)");
      param4.setStep(0.1);
      param4.setNumber(77d);
      return new Parameter[] { param1, param4 };
   }


   /**
    * La bande se déssine dans la fenêtre du graphique des prix.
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
      return new ChartType[] { ChartType.BAND, ChartType.BAND_OUTLINE };
   }


   /**
    * S'applique sur les prix.
    */
   public void calculateFrom(ChartPanel chartPane, Parametres param, int w) {
      this.chart = chartPane;
      this.priceData = chart.getTicks();
      int period = param.getInt("Periode");
      // Default 77 means each band sits at 0.77 times the averaged true range from the centre;
      // e.g. average 100 and range 10 give 107.7 and 92.3.
      double coef = param.getDouble("Variation (%)") / 100d;
      resetTicks();
      resize(lowerBand);
      // The centre line is an average of the default price field, while the band width comes from
      // a separately averaged true range.
      ExponentialWindowAverage ema = new ExponentialWindowAverage(new TickPriceSeries(priceData::getTick), period);
      TrueRange trueRange = new TrueRange(priceData::getTick);
      Series atr = new ExponentialWindowAverage(new CachedSeries(trueRange), period, period);
      for (int i = w; i < priceData.size(); i++) {
         double x = 0d;
         // Failures are swallowed so x stays 0, which the x > 0 test below treats as no value.
         try {
            x = ema.valueAt(i);
         } catch (Exception e) {
         }
         double a = 0d;
         // If the range average fails, a stays 0 and both bands collapse onto the centre line for
         // that bar.
         try {
            a = atr.valueAt(i) * coef;
         } catch (Exception e) {
         }
         // A non-positive centre value is treated as missing, so both bands are blanked together.
         if (x > 0d) {
            ticks.set(i, x + a);
            lowerBand.set(i, x - a);
         } else {
            if ((i >= 0) && (i < ticks.size())) {
               ticks.set(i, null);
            }
            if ((i >= 0) && (i < lowerBand.size())) {
               lowerBand.set(i, null);
            }
         }
      }
   }

}
