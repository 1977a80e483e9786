/*
 * Computes Chaikin Money Flow: calculate reads the period, computeCmf clears and refills the
 * inherited ticks list with one entry per bar, and the label is then rebuilt with the period. Each
 * entry is the volume-weighted average, over the trailing window, of where each close sits in its
 * bar's high-low range.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Implementation in Java of the CMF (Chaikin Money Flow) indicator.
 */
public class CmfIndicator extends BaseIndicator
{
   /**
   * Public constructor.
   */
   public CmfIndicator()
   {
      super();
      code = "CMF";
      seriesData= new List[]{ ticks };
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public int getPrecision()
   {
      return 2;
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public boolean isOscillator()
   {
      return true;
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public Parameter[] getParameters()
   {
      // The key "Periode" is the one calculate reads back, so both must change together; the
      // default window is 15 bars.
      Parameter periodParam = new Parameter("param1", ParamType.INT);
      periodParam.setKey("Periode");
      periodParam.setMinimum(1.0); // minimum value
      periodParam.setNumber(15.0); // default value/current
      return new Parameter[] { periodParam };
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public GraphIndicatorFormat getDrawingStyle()
   {
      // Called for its effect on the inherited plotSettings, which are adjusted here and returned;
      // its return value is ignored.
      super.getDrawingStyle();
      plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
      plotSettings.setTitle("double");
      plotSettings.setDecimals(5);
      plotSettings.setVisible(false);
      return plotSettings;
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public LineStyle[] getLineStyles()
   {
      LineStyle graphStyle = new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_UNI, this.getDefaultColor(), this.getLineWidth(), LineStyle.DASH0);
      return new LineStyle[] { graphStyle };
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public void calculate(ChartPanel chart, Parametres parameters)
   {
      priceData = chart.getTicks();
      int period = parameters.getInt("Periode");
      computeCmf(period);
      label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");
   }

   /**
   * Computation of CMF
   */
   private void computeCmf(int period)
   {
      ticks.clear();
      for (int i = 0; i < priceData.size(); i++)
      {
         try
         {
            Tick tick = priceData.getTick(i);
            double sum1 = 0;
            double sum2 = 0;
            // The window is the period bars ending at i; for i below period - 1 it reaches
            // negative indexes, and if fetching or reading such a tick throws, the catch stores
            // null for bar i.
            for (int j = i - period + 1; j <= i; j++)
            {
               Tick tick2 = priceData.getTick(j);
               // Bars with high equal to low are left out of both sums, which keeps the
               // multiplier's divisor non-zero. Example: high 10, low 8, close 9.5, volume 100
               // gives (19 - 18) / 2 = 0.5, adding 50 to sum1 and 100 to sum2.
               if (tick2.getHigh() > tick2.getLow())
               {
                  sum1 += tick2.getVolume() * (2.0 * tick2.getClose() - tick2.getHigh() - tick2.getLow()) / (tick2.getHigh() - tick2.getLow());
                  sum2 += (double) tick2.getVolume();
               }
            }
            // If no bar was counted or their volumes total zero, sum2 is 0 and the double division
            // yields NaN or infinity instead of throwing, so that value is stored rather than
            // null.
            ticks.add(sum1 / sum2);
         }
         catch (Exception e)
         {
            // No valid value at this time
            ticks.add(null);
         }
      }

   }
}
