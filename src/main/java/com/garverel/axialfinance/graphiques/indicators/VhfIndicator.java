/*
 * Computes the Vertical Horizontal Filter: calculate reads the period, computeVhf clears and
 * refills the inherited ticks list with one entry per bar, and the label is rebuilt with the
 * period. Each entry divides the window's high-low span by the sum of absolute close-to-close
 * changes inside that window.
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
 * Implementation in Java of Vertical Horizontal Filter (VHF) indicator.
 */
public class VhfIndicator extends BaseIndicator
{
   /**
   * Public constructor.
   */
   public VhfIndicator()
   {
      super();
      code = "VHF";
      seriesData = new List[] { ticks };
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public int getPrecision()
   {
      return 1;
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
      // The key "Periode" must match the one calculate reads; the default window is 5 bars.
      Parameter periodParam = new Parameter("param1", ParamType.INT);
      periodParam.setKey("Periode");
      periodParam.setMinimum(1.0); // minimum value
      periodParam.setNumber(5.0); // default value/current
      return new Parameter[] { periodParam };
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public GraphIndicatorFormat getDrawingStyle()
   {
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
      computeVhf(period);
      label = getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");
   }

   /**
   * Computation of VHF
   */
   private void computeVhf(int period)
   {
      ticks.clear();
      for (int i = 0; i < priceData.size(); i++)
      {
         try
         {
            Tick tick = priceData.getTick(i);
            // The window starts at bar i - period + 1, so for the first period - 1 bars the index
            // is negative; if fetching or reading that tick throws, the catch stores null for the
            // bar.
            Tick tickBegin = priceData.getTick(i - period + 1);
            double max = tickBegin.getHigh();
            double min = tickBegin.getLow();
            for (int j = i - period + 2; j <= i; j++)
            {
               Tick tick2 = priceData.getTick(j);
               if (max < tick2.getHigh())
                  max = tick2.getHigh();
               if (min > tick2.getLow())
                  min = tick2.getLow();
            }
            double sum = 0;
            // The window holds period bars but only period - 1 close changes, each between bar j
            // and the bar before it, so no close outside the window is used.
            for (int j = i - period + 2; j <= i; j++)
               sum += Math.abs(priceData.getTick(j).getClose() - priceData.getTick(j - 1).getClose());
            double vhf = 0;
            // With period 1, or with unchanged closes, sum is 0 and the value stays 0. Example
            // with period 3: highs 11, 12, 11.5, lows 9, 10, 10, closes 10, 11, 10.5 give span 12
            // - 9 = 3 and changes 1 + 0.5 = 1.5, so VHF is 2.
            if (sum != 0)
               vhf = (max - min) / sum;
            ticks.add(vhf);
         }
         catch (Exception e)
         {
            // No valid value at this time
            ticks.add(null);
         }
      }
   }
}
