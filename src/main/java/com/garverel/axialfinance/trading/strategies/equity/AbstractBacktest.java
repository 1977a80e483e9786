/*
 * Base for backtest tasks that also act as strategy listeners. It holds the run settings
 * (periodicity, date range, listener, stock and strategy fields) and a result list that getResults
 * hands out directly. loadQuotes reads beginDate and endDate, so setDateRange has to be called
 * before it. It fills a ChartSeries: on the daily path it loads stored daily ticks, and on the
 * intraday path it loads intraday ticks and resamples them, in both cases adding the requested
 * periodicity when it differs from the base one.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.ListenableTask;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyListener2;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.tick.CurrentTickLookup;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract base class for Backtesting processors
 */
public abstract class AbstractBacktest extends ListenableTask implements StrategyListener2
{
	/**
	 * Defaults to a CurrentTickLookup; subclasses can assign another lookup.
	 */
	protected TickLookup quoteSource = new CurrentTickLookup();
	
	/**
	 * getResults returns this same list, not a copy, so callers see later additions and any
	 * changes they make affect the task.
	 */
	protected List<StrategyRun> results = new ArrayList<StrategyRun>();
	
	/**
	 * Both are only set through setDateRange and are read by loadQuotes; beginDate matters only on
	 * the intraday path.
	 */
	protected Date beginDate, endDate;
	protected List<Stock> stocks;
	protected Periodicite periodicity;
	protected Strategy strategy;
	protected List<Strategy> strategies;
	protected Stock stock;
	protected StrategyListener2 listener;

	// ---------------------------------------------------------
	public void setPeriodicity( Periodicite periodicity)
	{
		this.periodicity = periodicity;
	}

	// ---------------------------------------------------------
	public void setDateRange( Date begin, Date end)
	{
		beginDate = begin;
		endDate = end;
	}

	// ---------------------------------------------------------
	public List<StrategyRun> getResults()
	{
		return results;
	}

	// ---------------------------------------------------------
	public void setListener( StrategyListener2 listener)
	{
		this.listener = listener;
	}

	// ---------------------------------------------------------
	protected ChartSeries loadQuotes( Stock stock, Periodicite periodicity)
	{
		ChartSeries series = new ChartSeries(null);
		TickStore bougies = series.getSeries();
		
		// Si besoin, charger daily
		if (periodicity.isDaily())
		{
			// Date(0) is the epoch, so the whole daily history up to endDate is loaded whatever
			// beginDate is.
			List<Tick> dailyTicks = DailyTickCache.getInstance().getTicksBetween( stock, new Date( 0), endDate);
			bougies.storeTicks( dailyTicks, Periodicite.DAILY);
			
			// Si besoin, éviter de calculer 2 fois les mêmes résultats
			if( periodicity != Periodicite.DAILY)
				bougies.storeTicks( TickResampler.resample( stock, dailyTicks, periodicity), periodicity);
		}
		
		else if (periodicity.isIntraday())
		{
			// Date de fin, à la fin de la journée
			// Date de début, x jours plus tôt
			Calendar c = Calendar.getInstance( stock.getCurrentSchedule().getTimeZone());
			c.setTime( this.beginDate);
			// Starts the load ten calendar days before beginDate, in the stock's schedule time
			// zone; for example a beginDate on the 20th loads from the 10th.
			c.add( Calendar.DAY_OF_YEAR, -10);
			
			Date begin = c.getTime(); // = 10 jours plus tôt
			
			c.setTime( this.endDate);
			// Moves the end to 23:59:59.000 of endDate's day, so an endDate of 15:00 still
			// includes that day's last intraday ticks.
			c.set( Calendar.HOUR_OF_DAY, 23);
			c.set( Calendar.MINUTE, 59);
			c.set( Calendar.SECOND, 59);
			c.set( Calendar.MILLISECOND, 0);
			
			Date end = c.getTime(); // = fin de Date de fin
			List<Tick> intradayTicks = IntradayTickStore.getInstance().getTicksBetween( stock, begin, end);
			
			// The one-minute series is always stored, whatever periodicity was asked for.
			bougies.storeTicks(TickResampler.resample(stock, intradayTicks, Periodicite.UNE_MINUTE), Periodicite.UNE_MINUTE);
			
			// Si besoin, éviter de calculer 2 fois les mêmes résultats
			if( periodicity != Periodicite.UNE_MINUTE)
				bougies.storeTicks( TickResampler.resample( stock, intradayTicks, periodicity), periodicity);
		}
		
		// A periodicity that is neither daily nor intraday leaves the series empty.
		return series;
	}
}
