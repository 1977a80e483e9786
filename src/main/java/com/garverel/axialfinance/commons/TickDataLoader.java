package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.DividendAdjuster;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class easing the loading of tick data into a {@code TickStore}.
 */
public class TickDataLoader {

	/**
	 * When true, load passes daily ticks through the dividend adjuster before storing them.
	 */
	private boolean adjusted;
	private DividendAdjuster store =  new DividendAdjuster();
	
	public void setAdjusted (boolean adjusted) {
		this.adjusted = adjusted;
	}
	
	/**
	 * Refresh tick data in a {@code TickStore}.
	 * <p>
	 * For a daily or an intraday {@code Periodicite}, the ticks are appended with {@code appendTicks}.
	 * @param s the {@code TickStore} in which data will be loaded
	 * @param dailyTicks the complete list of daily ticks of a stock
	 * @param p the periodicity of the data contained in the {@code TickStore}
	 * @param lastModificationDate the latest date of modification
	 */
	
	public void refresh (TickStore s, List<Tick> dailyTicks, Periodicite p, Date lastModificationDate)
	{
		// Both periodicity kinds are appended the same way; a periodicity that is neither daily
		// nor intraday loads nothing.
		if (p.isDaily())
			appendTicks(s, dailyTicks, p, lastModificationDate);
        else if (p.isIntraday())
            appendTicks(s, dailyTicks, p, lastModificationDate);
	}
	
	/**
	 * Appends ticks into a {@code TickStore}.
	 * <p>
	 * The ticks of the list up to the index found for the given date are stored.
	 * @param s the {@code TickStore} in which data will be loaded
	 * @param dailyTicks the complete list of daily ticks of a stock
	 * @param p the periodicity of the data contained in the {@code TickStore}
	 * @param lastModificationDate the latest date of trade
	 */
    public void appendTicks (TickStore s, List<Tick> dailyTicks, Periodicite p, Date lastModificationDate)
    {
    	int startIndex;
    	 
		startIndex = TickResampler.indexOfDate(dailyTicks, lastModificationDate, false);
		
		// The sublist ends at startIndex inclusive, so ticks from index 0 through the one found
		// for the date are stored; when the index is not below the list size, nothing is stored.
		if (startIndex < dailyTicks.size())
			s.storeTicks(dailyTicks.subList(0, startIndex + 1), p);
    }
    
    /**
     * Remplace les ticks existants.
     */
    public void replaceTicks (TickStore s, List<Tick> dailyTicks, Periodicite p, Date lastModificationDate)
    {
    	int startIndex;
    	
    	// Clears the store first, so it ends up empty when the index test fails.
    	s.clear();
    	 
		startIndex = TickResampler.indexOfDate(dailyTicks, lastModificationDate, false);
		
		if (startIndex < dailyTicks.size())
			s.storeTicks(dailyTicks.subList(0, startIndex + 1), p);
    }


    /**
     * Load tick data.
     * <p>
     * This method will load tick data for a given stock into a {@code TickStore}.
     * It will replace any existing element in the storage.
     * @param stock the stock
     * @param s the {@code TickStore} in which data will be loaded
     * @param p the periodicity of the data contained in the {@code TickStore}
     * @param resample if true and if the periodicity is intraday, daily ticks are also loaded, completed with a bar built from the intraday ticks
     * @param lastModificationDate the latest date of trade
     */    
    public void load (Stock stock, TickStore s, Periodicite p, boolean resample, Date lastModificationDate)
    {
    	List<Tick> ticks;	
		// The store is cleared before the branch, so an unknown periodicity leaves it empty.
		s.clear();
		Date start;
		if (p.isDaily())
    	{
    		// Date(0L) as the start asks for the whole daily history up to the given date.
    		ticks = DailyTickCache.getInstance().getTicksBetween(stock, new Date(0L), lastModificationDate);
    		if(adjusted) {
    			ticks = store.adjustTicks(stock, ticks);
    		}
    		s.storeTicks(ticks, Periodicite.DAILY);
    		// Daily ticks are always stored as DAILY, and coarser daily-type periodicities are
    		// added as resampled bars next to them.
    		if (p != Periodicite.DAILY) {
    			List<Tick> resampled = TickResampler.resample(stock, ticks, p);
    			s.storeTicks(resampled, p);
    		}
    	}
    	else if (p.isIntraday())
    	{
    		List<Tick> resampled;
    		start = computeStart(stock, p, lastModificationDate);
    		ticks = IntradayTickStore.getInstance().getTicksBetween(stock, start, lastModificationDate);
    			
			// on sauve les ticks tels quels (toujours à 1 minute)
			s.storeTicks(ticks, Periodicite.UNE_MINUTE);

			// puis les ticks intraday rééchantillonnés (jusqu'à la fin de la période)
    		if (p != Periodicite.UNE_MINUTE) {
    			// This second read runs to the end of the current period rather than the given
    			// date, so the last resampled bar covers the whole period.
    			ticks = IntradayTickStore.getInstance().getTicksBetween(stock, start, DateHelper.periodEnd(stock, lastModificationDate, p));
    			resampled = TickResampler.resample(stock, ticks, p);
    			s.storeTicks(resampled, p);
    		} else {
    			resampled = ticks;
    		}

    		if (resample)
    		{
				// enfin, les ticks journaliers sont rajoutés, complétés par une barre construite à partir des ticks intraday
    			Date lastTime = TradingCalendar.getSessionOpen(stock, lastModificationDate, true);
    			
    			ticks = DailyTickCache.getInstance().getTicksBetween(stock, new Date(0L), lastTime);
    			Tick lastTick = TickResampler.buildBarUntil(stock, resampled, DateHelper.periodEnd(stock, lastModificationDate, p));
    			if (lastTick != null) {
    				if (ticks.isEmpty())
    					ticks.add(lastTick);
    				else {
    					Tick t = ticks.get(ticks.size() - 1);
    					// A built bar is added only if it is later than the last stored daily
    					// tick, so no day appears twice.
    					if (lastTick.getDate().after(t.getDate()))
    						ticks.add(lastTick);
    				}
    			}
    			s.storeTicks(ticks, Periodicite.DAILY);

    		}
    	}
    }
    
    /**
     * Construit les conteneurs de ticks. Prépare les caches
     * @param stocks les titres
     * @param needsIntraday si les ticks à 1 minute doivent aussi être chargés
     * @return les conteneurs, par identifiant de titre
     */
    public static Map<Long, TickStore> buildContainers (Set<Stock> stocks, boolean needsIntraday)
    {
    	StockTickCache stockTickCache;
    	Map<Long, TickStore> containers = new HashMap<Long, TickStore>();
    	
    	// The repository comes from the shared context under this key and must be a StockTickCache
    	// or the cast fails.
    	stockTickCache = (StockTickCache) ContexteBourse.get("ParamStockRepository");

    	
    	// All stocks are registered with the cache first, so the loop below reads data that is
    	// already loaded.
    	stockTickCache.addStocks(stocks, needsIntraday);
    	
        for (Stock stock : stocks) {
            TickStore tc = new TickStore();

            tc.storeTicks(stockTickCache.getDailyTicks(stock, Periodicite.DAILY), Periodicite.DAILY);
            if (needsIntraday)
                tc.storeTicks(stockTickCache.getDailyTicks(stock, Periodicite.UNE_MINUTE), Periodicite.UNE_MINUTE);
            containers.put(stock.getId(), tc);
        }
        
        return containers;
    }
    
    /**
     * Loads tick data of each stock into a new {@code TickStore}, registered in {@code ContexteEvaluation}.
     * @param stocks the stocks
     * @param periodicity the period used for data
     * @param resample passed on to {@code load}
     * @param lastModificationDate the latest date of trade
     */
	public  void loadAll (Set<Stock> stocks, Periodicite periodicity, boolean resample, Date lastModificationDate)
    {
        for (Stock stock : stocks) {
        	TickStore depot;
        	
        	depot = new TickStore();
	        // The store is registered before it is filled, so readers of the context may see it
	        // while it is still partly loaded.
	        ContexteEvaluation.getInstance().getMapParamStockTickContainers().put(stock.getId(), depot);
	        load(stock, depot, periodicity, resample, lastModificationDate);
        }
    }

    /**
     * Calculate the beginning of the time period from which intraday ticks will be collected.
     */
    private Date computeStart(Stock stock, Periodicite p, Date date)
    {
        Calendar cal = Calendar.getInstance();
        // A null stock keeps the default time zone, but the calls to rollBackDays below still
        // receive null.
        if (stock != null) cal.setTimeZone(stock.getCurrentSchedule().getTimeZone());
        cal.setTime(date);
        DateHelper.truncateToDay(cal);
        
        // Longer periods go back more days so that enough bars exist; for example, four-hour bars
        // go back 250 days and five-minute bars go back 10.
        if (p == Periodicite.CINQ_MINUTES) {
            TradingCalendar.rollBackDays(stock, cal, 10);
        }
        else if (p == Periodicite.DIX_MINUTES)
            TradingCalendar.rollBackDays(stock, cal, 15);
        else if (p == Periodicite.QUINZE_MINUTES)
            TradingCalendar.rollBackDays(stock, cal, 20);
        else if (p == Periodicite.TRENTE_MINUTES)
            TradingCalendar.rollBackDays(stock, cal, 32);
        else if (p == Periodicite.UNE_HEURE)
            TradingCalendar.rollBackDays(stock, cal, 62);
        else if (p == Periodicite.DEUX_HEURES)
            TradingCalendar.rollBackDays(stock, cal, 125);
        else if (p == Periodicite.QUATRE_HEURES)
            TradingCalendar.rollBackDays(stock, cal, 250);
        else {	// on prend 5 jours
        	
            TradingCalendar.rollBackDays(stock, cal, 5);
        }
    	
    	return cal.getTime();
    }

}
