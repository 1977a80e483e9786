package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.List;

/**
 * Heikin-Ashi candlestick indicator.
 */
public class HeikinAshiIndicator extends CandleIndicator
{
   /**
    * Default constructor.
    */
   public HeikinAshiIndicator()
   {
      this.code = "CHA";
      this.seriesData = (new List[] {this.ticks});
      this.lineStyles = getLineStyles();
   }

   /**
    * Calculates a candle indicator from the given bar.
    *
    * @param chart chart defining the scale
    * @param p the indicator parameters
    * @param bar starting bar
    */
   @Override()
   public void calculateFrom(ChartPanel chart, Parametres p, int bar)
   {
      this.chart = chart;
      this.priceData = chart.getTicks();

      resetTicks();

      // previous Heikin-Ashi bar, if already computed
      Tick h0 = (bar > 0) && (bar < ticks.size()) ? (Tick) ticks.get(bar - 1) : null;

      for (int t = bar; t < priceData.getTickCount(); t++)
      {
         Tick current = priceData.getTick(t);
         Tick h = computeHeikinAshi(current, h0);

         // Bars beyond the resized tick list are still computed to chain the next bar, but are not
         // stored.
         if ((t >= 0) && (t < ticks.size()))
         {
            ticks.set(t, h);
         }

         h0 = h;
      }
   }

   /**
    * Returns the Heikin Ashi data for the given tick in computable form.
    *
    * @param tick standard tick
    * @param previous HA tick
    * @return HA tick
    */
   protected Tick computeHeikinAshi(Tick tick, Tick previous)
   {
      if (previous == null)
      {
         // The first bar has no predecessor, so it is the raw bar unchanged.
         return new Tick(tick);
      }

      Tick ha = new Tick(tick);

      // HA open is the midpoint of the previous HA bar; HA close is the OHLC average, e.g. 10, 12,
      // 9, 11 gives 10.5.
      ha.setOpen((previous.getOpen() + previous.getClose()) / 2.0);
      ha.setClose((tick.getOpen() + tick.getHigh() + tick.getLow() + tick.getClose()) / 4.0);
      // High and low are widened to include the synthetic open and close so the candle body always
      // fits inside its wicks.
      ha.setHigh(Math.max(tick.getHigh(), Math.max(ha.getOpen(), ha.getClose())));
      ha.setLow(Math.min(tick.getLow(), Math.min(ha.getOpen(), ha.getClose())));

      return ha;
   }
}
