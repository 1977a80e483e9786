/*
 * Shows another stock's closing prices, scaled by a hidden "Ratio" parameter, on the current
 * chart's time grid. The stock is looked up by the "Code" parameter; if it is missing, the series
 * is cleared and the label ends in "(null)". Otherwise its ticks at the chart's periodicity come
 * from a cache held in the exchange context and are aligned to the chart's own ticks. From index
 * w, each aligned close times the ratio goes into ticks.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.List;

/**
 * Cet indicateur affiche les cours de clôture d'une autre action, multipliés par un ratio.
 *
 *
 * <b>Paramètres :</b>
 * <ul>
 * <li>stock : action
 * <li>ratio : ratio appliqué aux prix de l'action
 * </ul>
 * 
 */
public class StockPriceRatio extends BaseIndicator {


   /**
    * Construit un indicateur de ratio de prix d'une action.
    */
   public StockPriceRatio() {
      super();
      code = "STKM";
      seriesData = new List[] { ticks };
   }


   public int getPrecision() {
      // Values are shown with no decimals.
      return 0;
   }

   @Override
   public Parameter[] getParameters() {
      Parameter param3 = new Parameter("param3", ParamType.STOCK);
      param3.setKey("Code");
      param3.setValue("15328");
      Parameter param4 = new Parameter("param4", ParamType.DOUBLE);
      param4.setKey("Ratio");
      // The ratio is hidden from the parameter editor, so it normally stays at its default of 1.0
      // and the raw closes are shown.
      param4.setVisible(false);
      param4.setNumber(1.0);
      return new Parameter[] { param3, param4 };
   }


   /**
    * Recalcule la série à partir de l'index w.
    */
   public void calculateFrom(ChartPanel chartPane, Parametres param, int w) {
      chart = chartPane;
      priceData = chart.getTicks();
      long stockid = param.getLong("Code");
      // A lookup that finds no stock yields null, which drives both the label and the skipped
      // calculation below.
      Stock stock = StockRepository.getInstance().getStockById(stockid);
      double ratio = param.getDouble("Ratio");
      if (stock != null) {
         label = getLabel() + " : " + stock.getName();
      } else {
         // Clearing here removes values from a previous stock, and the condition below then skips
         // recalculation entirely.
         ticks.clear();
         label = getLabel() + " (null)";
      }

      // With an empty chart, ticks is neither reset nor refilled.
      if ((priceData.size() > 0) && (stock != null)) {
         resetTicks();
         // The cache is fetched from the shared context by key and cast, so it must have been
         // registered under "ParamStockRepository" beforehand.
         StockTickCache stockRepository = (StockTickCache) ContexteBourse.get("ParamStockRepository");
         List<Tick> refticks = stockRepository.getDailyTicks(stock, chartPane.getPeriodicite());
         // synchronisation avec les données courantes
         List<Tick> kticks = TickResampler.alignToGrid(priceData, refticks, chartPane.getPeriodicite());
         for (int i = w; i < priceData.size(); i++) {
            try {
               Tick k = kticks.get(i);
               // Example: a close of 25.0 with a ratio of 1.0 stores 25.0.
               ticks.set(i, k.getClose() * ratio);
            } catch (Exception e) {
               // Any failure at this index, such as kticks being shorter than the chart or a null
               // tick, leaves a null gap instead of stopping the loop.
               ticks.set(i, null);
            }
         }
      }
   }
}
