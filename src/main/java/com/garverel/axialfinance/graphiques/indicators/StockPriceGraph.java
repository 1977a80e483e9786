/*
 * Draws the close of a second stock, chosen by its id in the Code parameter, with one value per
 * bar of the chart. calculateFrom looks up the stock, fetches its ticks at the chart's periodicity
 * from the shared tick cache, and aligns them to the chart's bars before copying closes from the
 * start index onward. The label names the stock, or shows "(null)" when no stock matches the id.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.List;

/**
 * The close of another stock (the chart view of the trading indicator STK), in a pane of its own and
 * aligned on the bars of the chart.
 */
public class StockPriceGraph extends BaseIndicator {

   public StockPriceGraph() {
      super();
      code = "STK";
      seriesData = new List[] { ticks };
      lineStyles = getLineStyles();
   }

   @Override
   public int getPrecision() {
      return 0;
   }

   @Override
   public Parameter[] getParameters() {
      Parameter stock = new Parameter("param1", ParamType.STOCK);
      stock.setKey("Code");
      stock.setValue("15328");
      return new Parameter[] { stock };
   }

   @Override
   public LineStyle[] getLineStyles() {
      return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0) };
   }

   @Override
   public GraphIndicatorFormat getDrawingStyle() {
      super.getDrawingStyle();
      plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
      plotSettings.setTitle("double");
      plotSettings.setDecimals(3);
      plotSettings.setVisible(false);
      return plotSettings;
   }

   @Override
   public void calculateFrom(ChartPanel chartPane, Parametres param, int w) {
      chart = chartPane;
      priceData = chart.getTicks();
      // The Code parameter holds the stock id and is read as a long.
      Stock stock = StockRepository.getInstance().getStockById(param.getLong("Code"));
      if (stock == null) {
         // Without a stock the series is emptied rather than left showing another stock's bars.
         ticks.clear();
         label = getLabel() + " (null)";
         return;
      }
      // The label is set before the ticks are filled, so it names the stock even for bars that end
      // up empty.
      label = getLabel() + " : " + stock.getName();
      resetTicks();
      // The tick source is taken from the shared context under "ParamStockRepository" and fetched
      // at the chart's own periodicity.
      StockTickCache stockRepository = (StockTickCache) ContexteBourse.get("ParamStockRepository");
      List<Tick> refticks = stockRepository.getDailyTicks(stock, chartPane.getPeriodicite());
      // One bar of the other stock per bar of the chart, at the same dates.
      List<Tick> kticks = TickResampler.alignToGrid(priceData, refticks, chartPane.getPeriodicite());
      for (int i = w; i < priceData.size() && i < ticks.size(); i++) {
         // The aligned list may be shorter than the chart, and may hold null where the other stock
         // has no bar; either case gives a gap.
         Tick k = i < kticks.size() ? kticks.get(i) : null;
         ticks.set(i, k != null ? Double.valueOf(k.getClose()) : null);
      }
   }
}
