/*
 * Plots, at each chart bar, the chart close minus a ratio times the close of a second stock chosen
 * by the "Code" parameter. calculateFrom looks up that stock by id and builds the label.
 * computeSpread then loads the second stock's ticks from a cache registered in ContexteBourse and
 * aligns them to the chart's bars, so that index i refers to the same period in both series. If
 * the stock is not found, the series is cleared and the label shows "(null)".
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.List;

public class StockSpreadIndicator extends BaseIndicator
{

  public StockSpreadIndicator()
  {
    code = "SPR";
    seriesData = new List[] { ticks };
  }

  @Override
  public int getPrecision()
  {
    return 6;
  }

  @Override
  public Parameter[] getParameters()
  {
    Parameter p0 = new Parameter("param3", ParamType.STOCK);
    p0.setKey("Code");
    p0.setValue((Object) "15328");
    Parameter p2 = new Parameter("param4", ParamType.DOUBLE);
    p2.setKey("Ratio");
    // The ratio is hidden from the parameter dialog and defaults to 1, which gives a plain
    // difference of closes.
    p2.setVisible(false);
    p2.setNumber(1D);
    return new Parameter[] { p0, p2 };
  }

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

  @Override
  public void calculateFrom(ChartPanel chart, Parametres param, int start)
  {
    this.chart = chart;
    this.priceData = chart.getTicks();
    long stockId = param.getLong("Code");
    // The parameter is stored as a stock value but read back as a long id. A missing stock takes
    // the else branch instead of computing.
    Stock stock = StockRepository.getInstance().getStockById(stockId);
    double ratio = param.getDouble("Ratio");
    if (stock != null)
    {
      computeSpread(stock, ratio, start);
      label = getLabel() + " (" + StockClassifier.getCountryCode(stock) + "-" + stock.getName() + ", ratio = " + ratio + ")";
    }
    else
    {
      ticks.clear();
      label = getLabel() + " (null)";
    }
  }

  private void computeSpread(Stock stock, double ratio, int start)
  {
    resetTicks();

    // An empty chart returns right after resetTicks, before the cache is read.
    if (priceData.size() == 0)
    {
      return;
    }

    StockTickCache cache = (StockTickCache)ContexteBourse.get("ParamStockRepository");
    List datas = cache.getDailyTicks(stock, chart.getPeriodicite());
    // The second stock's ticks are aligned to the chart's bar grid and periodicity, so
    // lines.get(i) can be paired with priceData.getTick(i).
    List lines = TickResampler.alignToGrid(priceData, datas, chart.getPeriodicite());

    for (int i = start; i < priceData.size(); i++)
    {
      Tick price = priceData.getTick(i);
      try
      {
        // For example, a chart close of 100, an aligned close of 40 and a ratio of 1.5 give 100 -
        // 60 = 40.
        ticks.set(i, price.getClose() - ratio * ((Tick)lines.get(i)).getClose());
      }
      catch (Exception e1)
      {
        // A missing aligned tick, a null price or an index past the end of lines stores null for
        // the bar, and the bounds check avoids a second exception.
        if ((i >= 0) && (i < ticks.size()))
        {
          ticks.set(i, null);
        }
      }
    }
  }
}
