/*
 * Builds a forecast band from two inputs: the last daily close of the chart and a last price for
 * the chart's index stock. The ticks series holds summary values: that close, that price, and then
 * a trading-day count to expiration for each of up to two chart stocks. The forecastValues series
 * is padded with nulls so that it starts at the last bar and extends forward. getLastPrice prefers
 * the streaming recap. Otherwise it downloads daily ticks and caches the result in three fields,
 * keyed by index stock and UTC day.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.downloads.AbstractTickDownloader;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ForecastPriceIndicator extends BaseIndicator
{
  private List<Double> forecastValues = new ArrayList<Double>();

  /**
   * These three fields form a one-entry cache for getLastPrice. A download is repeated only when
   * the index stock or the UTC day changes, or when no tick has been cached yet.
   */
  private Tick lastTick;

  private Object lastTickStock;

  private Date lastTickDay;

  public ForecastPriceIndicator()
  {
    code = "FPF";
    seriesData = new List[] { ticks, forecastValues };
    lineStyles = getLineStyles();
  }

  @Override
  public int getPrecision()
  {
    return 3;
  }

  @Override
  public Parameter[] getParameters()
  {
    return new Parameter[] {};
  }

  @Override
  public LineStyle[] getLineStyles()
  {
    return new LineStyle[] { new LineStyle("", ChartType.FORECAST_PRICE, getDefaultColor(), 1.0F, LineStyle.DASH0),
        new LineStyle("", ChartType.LINE_UNI, getDefaultColor(), 1.0F, LineStyle.DASH3) };
  }

  @Override
  public ChartType[] getLineTypes(int index)
  {
    return new ChartType[] {};
  }

  @Override
  public void calculateFrom(ChartPanel chart, Parametres param, int start)
  {
    this.chart = chart;
    priceData = chart.getTicks();
    // This local variable shadows the lastTick field, so the cache used by getLastPrice is left
    // untouched here.
    Tick lastTick = priceData.getLastTick(Periodicite.DAILY);
    if (lastTick == null)
    {
      return;
    }

    ticks.clear();

    double x = lastTick.getClose(); // Close
    double s = getLastPrice();
    ticks.add(x);
    ticks.add(s);

    List stocks = chart.getStocks();
    for (int i = 0; i < 2; i++)
    {
      if (i < stocks.size())
      {
        Stock stock = (Stock) stocks.get(i);
        Date d = stock.getDateExpiration();
        if (d != null)
        {
          // Each chart stock with an expiration date adds its trading-day count. A stock without
          // one adds null, so the number of slots after the first two still matches the number of
          // stocks examined, up to two.
          int jd = daysUntil(d);
          ticks.add(jd);
        }
        else
        {
          ticks.add(null);
        }
      }
    }

    // Forecasted prices
    forecastValues.clear();
    // The null padding fills every index before the last bar, and the value 0 sits on the last
    // bar. For example, 100 bars give 99 nulls, 0 at index 99, and forecast values at indexes 100
    // to 146, one for each day from 1 to 47.
    int days = 48;
    for (int i = 0; i < priceData.size() - 1; i++)
    {
      forecastValues.add(null);
    }
    forecastValues.add(0D);
    for (int day = 1; day < days; day++)
    {
      double intervalVol = computeVolatility(x, s, day);
      forecastValues.add(intervalVol);
    }
  }

  private double computeVolatility(double x, double s, int days)
  {
    // The day count becomes a fraction of a 365-day year. For example, x = 50, s = 0.2 and days =
    // 73 give T = 0.2, sqrt(T) ≈ 0.447, and a result of about 4.47.
    double T = days * 1. / 365.;
    return x * s * Math.sqrt(T);
  }

  private double getLastPrice()
  {
    if (chart.getIndexStock() == null)
    {
      return 0D;
    }
    Recap recap = RecapRepository.getInstance().getRecap(chart.getIndexStock());
    // A last trade with a positive timestamp is used directly. The price is divided by 100, as is
    // the close from the downloaded tick.
    if ((recap.getLastTrade() != null) && (recap.getLastTrade().getDate().getTime() > 0))
    {
      return recap.getLastTrade().getCours() / 100D;
    }
    else if ((lastTick == null) || !chart.getIndexStock().equals(lastTickStock)
        || !DateHelper.startOfDayIn(new Date(), TimeZone.getTimeZone("UTC")).equals(lastTickDay))
    {
      AbstractTickDownloader dailyDownloader = (AbstractTickDownloader)ContexteBourse.getComponentManager().getComponent("histo.daily");
      Date end = DateHelper.startOfDayIn(new Date(), TimeZone.getTimeZone("UTC"));
      // The cache key is updated before the download, so a failed or empty download is not retried
      // until the stock or the UTC day changes. In that case the method returns 0.
      lastTick = null;
      lastTickStock = chart.getIndexStock();
      lastTickDay = end;
      // The window covers the five days before the start of the current UTC day. The product
      // 432,000,000 ms still fits in an int.
      Date start = new Date(end.getTime() - 5 * 24 * 3600 * 1000);
      try
      {
        List ticks = dailyDownloader.getTicks(chart.getIndexStock(), start, end);
        if (! ticks.isEmpty())
        {
          lastTick = (Tick)ticks.get(ticks.size() - 1);
        }
      }
      catch (IOException e)
      {
      }
    }
    if (lastTick == null)
    {
      return 0D;
    }
    return lastTick.getClose() / 100D;
  }

  private int daysUntil(Date expiry)
  {
    expiry = DateHelper.startOfDay(expiry);
    Tick tick = chart.getTicks().getLastTick(Periodicite.DAILY);
    if (tick != null)
    {
      Calendar c = Calendar.getInstance();
      c.setTime(DateHelper.startOfDay(tick.getDate()));
      // Counts trading days from the last daily bar to the expiry. Each step moves one day, and a
      // landing on a weekend jumps to Monday. For example, from a Friday bar to a Tuesday expiry:
      // Friday becomes Monday (i=0), Monday becomes Tuesday (i=1), and at i=2 the date is no
      // longer before the expiry, so it returns 2. An expiry already reached returns 0, and so
      // does an expiry not reached after 1001 steps.
      for (int i = 0; i <= 1000; i++)
      {
        if (c.getTime().before(expiry))
        {
          c.add(Calendar.DAY_OF_YEAR, 1);
          if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
          {
            c.add(Calendar.DAY_OF_YEAR, 2);
          }
          else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
          {
            c.add(Calendar.DAY_OF_YEAR, 1);
          }
        }
        else
        {
          return i;
        }
      }
    }
    return 0;
  }

}
