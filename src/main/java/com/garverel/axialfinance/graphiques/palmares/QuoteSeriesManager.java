/*
 * Keeps one tick store per stock id for charts, loads daily and one-minute history into it,
 * derives the other periodicities by resampling, and keeps the newest bar current from streaming
 * events. The daily path marks each stock LOADING, stores cached ticks that already reach today's
 * session, then batch-downloads end-of-day quotes, merges them into the cache, optionally adjusts
 * them for dividends, stores them and notifies listeners. The intraday path does the same per
 * stock through the intraday downloader. refreshSeries builds or rebuilds one periodicity on
 * demand. processEvent, registered by the private constructor, folds trades into intraday bars and
 * recap values into daily bars, while the two ChartState maps record load progress for allLoaded.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickSeries;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.downloads.AbstractTickDownloader;
import com.garverel.axialfinance.downloads.AbstractTickDownloader2;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.DividendAdjuster;
import com.garverel.commons.Tick;
import com.garverel.quotes.Quote;
import com.garverel.quotes.Trade;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.TimeZoneShiftQuoteIterator;
import com.garverel.quotes.provider.BatchQuoteProvider;
import com.garverel.quotes.provider.GenericBatchQuoteProvider;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.quotes.repository.DateRange;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton streaming listener; every chart shares this one instance and its stores.
 */
public class QuoteSeriesManager implements StreamingListener {

	/**
	 * Created eagerly when the class loads, so the constructor registers the listener with the
	 * streaming dispatcher at that moment.
	 */
	private static final QuoteSeriesManager INSTANCE = new QuoteSeriesManager();

	private Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Keyed by stock id. Stores are created lazily by the load paths, and processEvent reads them
	 * from the streaming side, which this concurrent map allows without extra locking.
	 */
	private Map<Long, TickStore> tickSeries = new ConcurrentHashMap<Long, TickStore>();
	
	/**
	 * Insertion-ordered synchronized set; the notify methods lock it while iterating, as a
	 * synchronized set requires.
	 */
	private final Set<Refreshable> listeners = Collections.synchronizedSet(new LinkedHashSet<Refreshable>());

	/**
	 * One state per stock shared by every daily periodicity, since getStatus keys only on isDaily.
	 */
	private Map<Long, ChartState> dailyStatuses = new HashMap<>();
	/**
	 * One state per stock shared by every non-daily periodicity.
	 */
	private Map<Long, ChartState> intradayStatuses = new HashMap<>();

	private DividendAdjuster adjuster = new DividendAdjuster();
	/**
	 * False until setAdjustEnabled is called; when true, loaded ticks pass through the adjuster
	 * before being stored.
	 */
	private boolean adjustEnabled;

	/**
	 * Looked up once at construction under "histo.intraday"; the cast throws ClassCastException if
	 * the component has another type.
	 */
	private AbstractTickDownloader2 intradayProvider =  (AbstractTickDownloader2) ContexteBourse.getComponentManager().getComponent("histo.intraday");
	
	
	public static QuoteSeriesManager getInstance() {
		return INSTANCE;
	}

	public Map<Long, TickStore> getTickSeries() {
		return tickSeries;
	}
	
	private QuoteSeriesManager() {
		StreamingDispatcher.getInstance().addEventListener(this);
	}
	
	
	/**
	 * Returns null when no load path has created a store for the stock yet.
	 */
	public synchronized TickStore getSeries(long stockId){
		return tickSeries.get(stockId);
	}

	
	public void addListener (Refreshable r) {
		listeners.add(r);		

	}

	public void removeListener (Refreshable r) {
		listeners.remove(r);
	}
	
	/**
	 * Returns null when no state exists yet; any periodicity that is not daily reads the intraday
	 * map.
	 */
	public ChartState getStatus (Stock stock, Periodicite periodicite) {
		if (periodicite.isDaily()) {
			return dailyStatuses.get(stock.getId());
		} else {
			return intradayStatuses.get(stock.getId());
		}
	}

	/**
	 * Replaces any existing state for that stock and family with a fresh one.
	 */
	public ChartState createStatus (Stock stock,  Periodicite periodicite) {
		ChartState status = new ChartState();
		if (periodicite.isDaily()) {
			dailyStatuses.put(stock.getId(), status);
		} else {
			intradayStatuses.put(stock.getId(), status);
		}
		return status;
	}	
	

	public void setAdjustEnabled(boolean adjustDividendes) {
		this.adjustEnabled = adjustDividendes;
	}



	public double getPreviousClose(Recap recap) {
		return recap.getPreviousClose();
	}	
	
	
	
	//==================================================================================================
	// Chart daily support
	//==================================================================================================

	public void loadDailyQuotes (Set<Stock> list) {
		
		// Marks every stock LOADING before the download so allLoaded reports false while the
		// download runs.
		for (Stock stock : list) {
			ChartState status =  dailyStatuses.get(stock.getId());
			if (status == null) {
				status = createStatus(stock, Periodicite.DAILY);
			}
			status.setState(LoadState.LOADING);			
		}
		downloadNewDailyQuotes(list);

	}

	/**
	 * Creates the store on first use. The recap tick is appended to the list after the daily store
	 * call, and the propagation then resamples that longer list into the other daily
	 * periodicities.
	 */
	private void storeDailyTicks (Stock stock, List<Tick> ticks) {
		TickStore tickStore = tickSeries.get(stock.getId());
		if (tickStore == null) {
			tickStore = new TickStore();
			tickSeries.put(stock.getId(), tickStore);
		}
		tickStore.storeTicks(ticks, Periodicite.DAILY);
		appendDailyTick(stock, ticks);
		tickSeries.put(stock.getId(), tickStore);
		// Rebuilds weekly or monthly series that are already registered in the store, so they
		// follow the new daily data.
		propagateToOtherPeriodicities(stock, tickStore, ticks, Periodicite.DAILY);
	}	
	
	/**
	 * Appends the recap's daily tick only when it is valid and strictly newer than the last tick.
	 * For example, with the last tick dated yesterday and the recap dated today it is appended;
	 * with both dated today nothing changes; an empty list receives it alone.
	 */
	private void appendDailyTick(Stock stock, List<Tick> ticks ) {
		Recap recap = RecapRepository.getInstance().getRecap(stock);
		Tick recapDailyTick = recap.getDailyTick();
		
		if (recapDailyTick.isValid()) {
			if (!ticks.isEmpty()){
				Tick lastTick = ticks.get(ticks.size() - 1);
				
				if (recapDailyTick.getDate().after(lastTick.getDate())){
					ticks.add(recapDailyTick);
				}
			} else {
				ticks.add(recapDailyTick);
			}
		}
	}

	
	/**
	 * Runs in two phases: first it shows cached ticks that are already current, then it downloads
	 * a year of end-of-day quotes and stores them for every stock.
	 */
	private void downloadNewDailyQuotes(Set<Stock> list ) {
		// merge db and server ticks
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Start of the one-year window, counted back from now in the default time zone.
		cal.add(Calendar.YEAR, -1);

		for (Stock stock : list) {
			List<Tick> ticks = DailyTickCache.getInstance().getTicksSince(stock, cal.getTime());
			Tick lastTick = null;
			if (!ticks.isEmpty())
				lastTick = ticks.get(ticks.size() -1);

			// If the last cached tick is at or after today's session open, the cache is current
			// and is stored at once so charts can draw before the download ends.
			Date sessionOpen = TradingCalendar.getSessionOpen(stock, new Date(), false);
			// Cached ticks already reach the current session
			if (lastTick != null && !lastTick.getDate().before(sessionOpen)) {
				if (adjustEnabled) {
					ticks = adjuster.adjustTicks(stock, ticks);
				}
				storeDailyTicks(stock, ticks);
			}
			
			ChartState state = dailyStatuses.get(stock.getId());
			if (state != null) {
				// PRE_LOADED is set only when the cache returned ticks; otherwise the state stays
				// LOADING.
				if(!ticks.isEmpty()){
					state.setState(LoadState.PRE_LOADED);
				}	
			} else {
				logger.warning("Erreur : StatusDaily absent dans containerStatusDaily " + stock.getName());
			}
			
		} 

		// Download new ticks
		logger.info("Téléchargement des cours journaliers pour les nouvelles valeurs qty = " + list.size());
		// Ordered by Stock.ID_COMPARATOR, so lookups by stock use that comparator rather than
		// equals and hashCode.
		Map<Stock, List<Tick>> map = new TreeMap<>(Stock.ID_COMPARATOR);

		try {

			// Both bounds are truncated to the start of the day in UTC.
			QuoteIterator quotes = fetchEndOfDayQuotes(list, DateHelper.startOfDayIn(cal.getTime(), TimeZone.getTimeZone("UTC")), DateHelper.startOfDayIn(new Date(), TimeZone.getTimeZone("UTC")));
	
			Stock currStock = null;
			List<Tick> ticks1 = null;

			// An IOException while reading ends the loop; the quotes gathered up to that point are
			// still processed below.
			try {
				// Reads until nextQuote returns null. The current list is kept while consecutive
				// quotes share the same stock instance, and computeIfAbsent reuses the list if a
				// stock appears again later.
				for (Quote quote; (quote = quotes.nextQuote()) != null; ) {
					if (currStock == null || currStock != quote.getStock()) {
						currStock = quote.getStock();
						ticks1 = map.computeIfAbsent(currStock, (x) -> new ArrayList<Tick>());
					}
					ticks1.add(quote);
				}
			} catch (IOException e) {
			}

			for (Stock stock : list) {
				List<Tick> tickList = map.get(stock);
				logger.info("  " +  (tickList == null ? 0 : tickList.size()) + " cours téléchargés pour " + stock.getName());
				if (tickList != null ) {
					// The raw quotes are merged into the cache before adjustment, so the cache
					// holds unadjusted values; only the downloaded list, not the whole cache, is
					// then stored.
					DailyTickCache.getInstance().mergeTicks(stock, tickList); 
					if (adjustEnabled) {
						tickList = adjuster.adjustTicks(stock, tickList);
					}
					storeDailyTicks(stock, tickList);
				}
				ChartState state =  dailyStatuses.get(stock.getId());
				if (state != null ) {
					// LOADED is set even when no quotes arrived for the stock.
					state.setState(LoadState.LOADED);
				} else {
						logger.warning("Erreur : StatusDaily absent dans containerStatusDaily");
				}	
			} 

		} catch (IOException e) {
			// When the quote iterator cannot be opened, no state moves to LOADED, but listeners
			// are still notified below.
			logger.log(Level.SEVERE, "Impossible d'initialiser les cours pour le palmarès", e);
		}
		
		notifyDailyLoaded();
		
	}


	//==================================================================================================
	// Intraday support 
	//==================================================================================================

	public void loadIntradayQuotes(Set<Stock> list) {
		
		// Same marking as the daily path, but in the intraday map.
		for (Stock stock : list) {
			ChartState status =  intradayStatuses.get(stock.getId());
			if (status == null) {
				status = createStatus(stock,Periodicite.UNE_MINUTE);
			}
			status.setState(LoadState.LOADING);			
		}
		downloadIntradayQuotes(list);
	}
	
	/**
	 * Each stock is handled in its own try block, so one failed download does not stop the others.
	 */
	private void downloadIntradayQuotes(Set<Stock> list ) {
		logger.info("Téléchargement des cours intraday du serveur pour " + list.size() + " valeurs");

		for (Stock stock : list) {
			TickStore tickStore = tickSeries.get(stock.getId());
			if (tickStore == null) {
				tickStore = new TickStore();
				tickSeries.put(stock.getId(), tickStore);				
			}

			try {
				// Requests a recent range of 10 from TradingCalendar, shorter than the 66 that
				// refreshSeries passes on first creation.
				DateRange range = TradingCalendar.getRecentRange(stock, 10);
				List<Tick> ticks = intradayProvider.downloadTicks(stock, range.getStart(), range.getEnd());
				
				if (adjustEnabled) {
					adjuster.adjustTicks(stock, ticks);
				}
				tickStore.storeTicks(ticks, Periodicite.UNE_MINUTE);
				
				// LOADED is reached only after the download and store succeed; on an exception the
				// state stays LOADING.
				ChartState state = intradayStatuses.get(stock.getId());
				if (state != null) {
					state.setState(LoadState.LOADED);
				} else {
					logger.warning("Erreur : StatusIntra absent dans containerStatusIntra");
				}
				propagateToOtherPeriodicities(stock, tickStore, ticks, Periodicite.UNE_MINUTE);
			}catch (Exception e){
				logger.log(Level.WARNING, "Impossible obtenir cours intra de " + stock, e);
			}
		}
		// Listeners are notified once, after all stocks.
		notifyIntradayLoaded();
	}


	/**
	 * Resamples the source ticks into every other periodicity of the same family already in the
	 * store. For example, with DAILY as the source and a store holding DAILY and WEEKLY, only
	 * WEEKLY is rebuilt; intraday ticks never reach daily series.
	 */
	private void propagateToOtherPeriodicities(Stock stock, TickStore tickStore, List<Tick> ticks, Periodicite periodicite) {
		for (Periodicite store : tickStore.getPeriodicites()) {
			if (store != periodicite && ((periodicite.isDaily() && store.isDaily()) || (periodicite.isIntraday() && store.isIntraday()))) {
				tickStore.storeTicks(TickResampler.resample(stock, ticks, store), store);
			}
		}		
	}
	
	
		
	/**
	 * Synchronized, so concurrent refreshes of any stocks run one at a time. A missing store is
	 * built from scratch; an existing one is rebuilt from data already loaded, with no download
	 * except through loadIntradayInto.
	 */
	public synchronized void refreshSeries (Stock stock, Periodicite periodicity) {
		// Window passed to the intraday loaders when a series is created or rebuilt here.
		int INTRADAY_DAYS = 66;
		boolean daily = periodicity.isDaily();
		
		TickStore tickStore = tickSeries.get(stock.getId());
        if (tickStore == null){
           createSeries(stock, periodicity, INTRADAY_DAYS);	
        } else {
        	if (daily) {
        		// Rebuilds the requested daily periodicity from the stored daily ticks; with DAILY
        		// itself this resamples daily into daily.
        		if (tickStore.getSeries(Periodicite.DAILY).isLoaded()) {
        			tickStore.storeTicks(TickResampler.resample(stock, tickStore.seriesFor(Periodicite.DAILY).getTicks(), periodicity), periodicity);
        		}
        	} else if (periodicity.isIntraday()) {
        		// Reagreger 
        		if (tickStore.getSeries(Periodicite.UNE_MINUTE).isLoaded()) {
        			// Intraday available, resample again if needed
        			loadIntradayInto (tickStore, stock, periodicity, INTRADAY_DAYS);
        		} else if (periodicity != Periodicite.UNE_MINUTE) {
        			// Without one-minute data, the requested series is resampled from its own
        			// ticks, and only when it is already loaded.
        			if (tickStore.getSeries(periodicity).isLoaded()) {
        				tickStore.storeTicks(TickResampler.resample(stock, tickStore.seriesFor(periodicity).getTicks(), periodicity), periodicity);
        			}
        		}
        	}
						
		}
	 	

	}


	/**
	 * Installs a new store in place of any existing one. Daily data is always loaded, even for an
	 * intraday request.
	 */
	private void createSeries (Stock stock, Periodicite periodicity, int intradayDays) {
		TickStore tickStore = new TickStore();
		tickSeries.put(stock.getId(), tickStore);
			
		loadDailyInto (tickStore, stock, periodicity);

		if (periodicity.isIntraday()) {
			loadIntradayInto (tickStore, stock, periodicity, intradayDays);
		}

	}

	
	/**
	 * Downloads only when the shared daily state reports empty; otherwise it only resamples the
	 * series already held.
	 */
	private void loadDailyInto (TickStore tickStore, Stock stock, Periodicite periodicity) {
		ChartState status = getStatus (stock, Periodicite.DAILY);
		if (status == null) {
			status = createStatus(stock, Periodicite.DAILY);
		}

		if (status.isEmpty()) {
			status.setState(LoadState.LOADING);
			List<Tick> ticks = fetchDailyTicks(stock);
			tickStore.storeTicks(ticks, Periodicite.DAILY);
			// Set to LOADED even if fetchDailyTicks returned cache-only ticks after a failed
			// download.
			status.setState(LoadState.LOADED);
		}

		// resample if needed (periodicity)
		if (periodicity.isDaily() && periodicity != Periodicite.DAILY){
			tickStore.storeTicks(TickResampler.resample(stock, tickStore.seriesFor(periodicity).getTicks(), periodicity), periodicity);
		}
	}
	
	/**
	 * Downloads one-minute ticks only when the intraday state is empty, stores them, resamples to
	 * the requested period and marks LOADED; any exception is logged and leaves the state LOADING.
	 */
	private void loadIntradayInto (TickStore tickStore, Stock stock, Periodicite periodicity, int intradayDays) {
		// handle intraday periodicity
		
		DateRange range =TradingCalendar.getRecentRange(stock, intradayDays);
		List<Tick> ticks =null;
		try {
			ChartState status =  getStatus(stock,Periodicite.UNE_MINUTE);
			if (status == null) {
				status = createStatus(stock,Periodicite.UNE_MINUTE);
			}

			if (status.isEmpty()) {
				status.setState(LoadState.LOADING);
				ticks = intradayProvider.downloadTicks(stock, range.getStart(), range.getEnd());
				
				if (adjustEnabled) {
					this.adjuster.adjustTicks(stock, ticks);
				}
				tickStore.storeTicks(ticks, Periodicite.UNE_MINUTE);
				
				// resample
				if (periodicity != Periodicite.UNE_MINUTE) {
					tickStore.storeTicks(TickResampler.resample(stock, ticks, periodicity), periodicity);
				}
				status.setState(LoadState.LOADED);
			}
			
			// Runs on every call, including the one that just downloaded, so the requested series
			// is always resampled again.
			if (periodicity != Periodicite.UNE_MINUTE) {
				tickStore.storeTicks(TickResampler.resample(stock, tickStore.seriesFor(periodicity).getTicks(), periodicity), periodicity);
			}

        } catch (Exception e) {
			logger.log(Level.WARNING, "Impossible obtenir cours intra de " + stock, e);
		}
        
	}
	
	
	/**
	 * Reads the cache over a window rolled back 365 days by TradingCalendar. If the last cached
	 * tick is older than today's session open, it downloads from that tick's date, or from one
	 * year ago when the cache is empty, merges the result and re-reads the cache.
	 */
	private List<Tick> fetchDailyTicks(Stock stock) {
		Calendar cal = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
		TradingCalendar.rollBackDays(stock, cal, 365);
		List<Tick> ticks = DailyTickCache.getInstance().getTicksSince(stock, cal.getTime());
		Tick lastTick = null;
		if (!ticks.isEmpty())
		    lastTick = ticks.get(ticks.size() -1);
		
		Date dateFirstTick;
		if (lastTick != null) {
			dateFirstTick = lastTick.getDate();
		} else {
			Calendar cal1 = Calendar.getInstance();
			cal1.add(Calendar.YEAR, -1);
			dateFirstTick = cal1.getTime();
		}

		Date sessionOpen = TradingCalendar.getSessionOpen(stock, new Date(), false);
		if (lastTick == null || lastTick.getDate().before(sessionOpen)) {
			
			// Looked up on each call under "histo.daily".
			AbstractTickDownloader dailyProvider = (AbstractTickDownloader) ContexteBourse.getComponentManager().getComponent("histo.daily");

			try {
				List<Tick> dailyTickList = dailyProvider.getTicks(stock, dateFirstTick, new Date());
				DailyTickCache.getInstance().mergeTicks(stock, dailyTickList);

				ticks = DailyTickCache.getInstance().getTicksSince(stock, cal.getTime());
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			

		}
		
		// Append most recent daily tick (from recap)
		Recap recap = RecapRepository.getInstance().getRecap(stock);
		Tick recapDailyTick = recap.getDailyTick();
		
		// Same rule as appendDailyTick: valid and strictly newer, or the only tick.
		if (recapDailyTick.isValid()) {
			if (!ticks.isEmpty()){
				Tick lastTick1 = ticks.get(ticks.size() - 1);
				
				if (recapDailyTick.getDate().after(lastTick1.getDate())){
					ticks.add(recapDailyTick);
				}
			} else {
				ticks.add(recapDailyTick);
			}
		}
		
		return ticks;
	}
	
	
	//==================================================================================================
	//Streaming support
	//==================================================================================================

	@Override
	public void processEvent(StreamingEvent event) {
		// Ignores events whose topic is not one of these six. Intraday series react only to
		// "LastTick!" trades, and daily series react to any of them through the recap.
		if (!event.isTopic(new String[]{"LastTick!", "LastPrice", "CumulativeVolume", "OpenPrice", "HighPrice",
				"LowPrice"}))
			return;
	
		TickStore tickStore = tickSeries.get(event.getStock().getId());
		if (tickStore != null) {
			// Runs once per registered periodicity, so with DAILY and WEEKLY present, applyRecap
			// touches the daily series twice for a single event.
			for (Periodicite period : tickStore.getPeriodicites()) {
				
				if (period.isIntraday()){
					if (event.isTopic("LastTick!"))
					applyTrade(event.getStock(), tickStore, period, event.getTrade());
				} else if (period.isDaily()) {
					
					if (event.getRecap().getDailyTick().isValid()) {
						applyRecap(event.getRecap(), tickStore, period);
					}
					
				}
				
			}
		}

	}

	//==================================================================================================
	// Livedata support
	//==================================================================================================
	
	private void notifyDailyLoaded() {
        // Locks the set for the whole iteration so that add or remove calls wait until it
        // finishes.
        synchronized (listeners) {
            for (Refreshable listener : listeners) {
            	// Daily completion calls onOpen and then onSeriesUpdated; intraday completion
            	// calls onClose and then onSeriesUpdated.
            	listener.onOpen();
            	listener.onSeriesUpdated();
            }
        }
    }
	
	private void notifyIntradayLoaded() {
        synchronized (listeners) {
            for (Refreshable listener : listeners) {
            	listener.onClose();
            	listener.onSeriesUpdated();
            }
        }
    }
	
	/**
	 * An empty series gets a first tick. Otherwise, a trade in the last bar's slot is added to
	 * that tick, a later slot starts a new tick, and an earlier slot (cmp below zero) is dropped.
	 */
	private void applyTrade(Stock stock, TickStore tickStore, Periodicite period, Trade trade) {	
		TickSeries series = tickStore.getSeries(period);
		if (series.getTicks().isEmpty()) {
			series.addTick(newTickFromTrade(stock, trade, period));
		} else {
			Tick tick = series.getTick(series.size() - 1);
			try {
				int cmp = compareTickWithTrade(stock, tick, period, trade);
			
				if (cmp == 0) {
					// Same period -> add to existing tick
					tick.add(trade);
				} else if (cmp > 0) {
					// Newer -> add new
					series.addTick(newTickFromTrade(stock, trade, period));
				}
			}catch (Exception e){
				logger.log(Level.SEVERE, e.getMessage(), e );
			}	
		}
	}
	
	/**
	 * Needs positive open, high and low values, and always works on the DAILY series whatever
	 * period it is passed. When the last tick has the recap's date and that date is today, its
	 * fields are overwritten; when the recap is newer, it is appended.
	 */
	private void applyRecap(Recap recap, TickStore tickStore, Periodicite period) {
	
		if (!(recap.getOpen() > 0.0 && recap.getHigh() > 0.0 && recap.getLow() > 0.0)) {
			return;
		}
		
		// Get last tick from daily series
		TickSeries series = tickStore.seriesFor(Periodicite.DAILY);
		if (series == null ||series.getTicks().isEmpty())
			return;

		List<Tick> list = series.getTicks();
		
		Tick lastTick = list.get(list.size() - 1);
		
		Tick recapDailyTick = recap.getDailyTick();
		if (lastTick.getDate().equals( recapDailyTick.getDate()) && isDailyTickToday(recap.getStock(), recapDailyTick)) {
			lastTick.setOpen(recapDailyTick.getOpen());
			lastTick.setHigh(recapDailyTick.getHigh());
			lastTick.setLow(recapDailyTick.getLow());
			lastTick.setClose(recapDailyTick.getClose());
			lastTick.setVolume(recapDailyTick.getVolume());
		} else if (lastTick.getDate().before(recapDailyTick.getDate())) {
			list.add(recapDailyTick);
		}
		
	}
	
	/**
	 * True only if the tick's date equals the start of today in the stock's schedule time zone, so
	 * daily ticks must be stamped at that zone's midnight to match.
	 */
	private boolean isDailyTickToday (Stock stock, Tick tick) {
		return tick.getDate().equals(DateHelper.startOfDayIn(new Date(), stock.getCurrentSchedule().getTimeZone()));
	}
	
	private Tick newTickFromTrade (Stock stock, Trade trade, Periodicite periodicity) {
		Tick tick = new Tick();
		// The bar start comes from clampToSession with the bar length in seconds.
		tick.setDate(DateHelper.clampToSession(trade.getDate(), periodicity.getSecondes(), stock));
		tick.add(trade);
		return tick;
	}
	
	private Tick newTickFromRecap(Recap recap, Periodicite periodicity) {
		Tick tick = new Tick();
		// Same fields as the recap's daily tick, dated at the period start of the last trade.
		tick.setDate(DateHelper.periodStart(recap.getLastTrade().getDate(), periodicity, recap.getStock()));
		copyDailyFields(recap, tick);
		return tick;
	}
	
	private void copyDailyFields (Recap recap, Tick tick) {
		Tick daily = recap.getDailyTick();
		tick.setOpen(daily.getOpen());
		tick.setHigh(daily.getHigh());
		tick.setLow(daily.getLow());
		tick.setClose(daily.getClose());
		tick.setVolume(daily.getVolume());
	}
	
	/**
	 * Returns 1 when the trade belongs after the tick's bar, 0 for the same bar and -1 for an
	 * earlier one. The calendar day in the stock's zone is compared first; on the same day,
	 * minutes since midnight are compared. For example, a tick at 10:05 gives 605 and a trade
	 * whose bar floors to 10:10 gives 610, so the result is 1.
	 */
	private int compareTickWithTrade(Stock stock, Tick tick, Periodicite period, Trade trade){
		
		Calendar utilDate = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());

		try{
			utilDate.setTime(tick.getDate());		
		}catch (Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e );
		}
		Date dateStock = DateHelper.startOfDayIn(trade.getDate(), stock.getCurrentSchedule().getTimeZone());
		Date dateUti = DateHelper.startOfDayIn(tick.getDate(), stock.getCurrentSchedule().getTimeZone());
		if (dateStock.after(dateUti)) {
			return 1;
		} else if (dateStock.equals(dateUti) ) {
			int min = utilDate.get(Calendar.HOUR_OF_DAY) * 60 + utilDate.get(Calendar.MINUTE);
			Calendar masterCal = DateHelper.floorToBar(trade.getDate(), period.getSecondes(), stock);
			int minM = masterCal.get(Calendar.HOUR_OF_DAY) * 60 + masterCal.get(Calendar.MINUTE);
			if (min == minM) {
				return 0;
			} else if (minM > min) {
				return 1;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}
	
	/**
	 * Orders a trade against a tick using days in the stock's zone: a trade on the same day
	 * returns 0, otherwise the result depends on the periodicity.
	 */
	private int compareByPeriod(Stock stock, Tick tick, Periodicite period, Trade trade) {
		Calendar masterCal = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
		Calendar utilDate = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
		try {
			utilDate.setTime(tick.getDate());		
			masterCal.setTime(trade.getDate());
		}catch(Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e );
		}
		
		Date dateStock = DateHelper.startOfDayIn(trade.getDate(), stock.getCurrentSchedule().getTimeZone());
		Date dateUti = DateHelper.startOfDayIn(tick.getDate(), stock.getCurrentSchedule().getTimeZone());
		if (dateStock.equals(dateUti)) {
			return 0;
		}
		if (period == Periodicite.WEEKLY) {
			if (utilDate.get(Calendar.DAY_OF_WEEK) == masterCal.get(Calendar.DAY_OF_WEEK)) {
				return 0;
			} else if (dateStock.after(dateUti)) {
				return 1;
			} else {
				return -1;
			}
		}
		if (period == Periodicite.MONTHLY) {
			int month = utilDate.get(Calendar.MONTH);
			if (masterCal.get(Calendar.MONTH) == month) {
				return 0;
			} else if (dateStock.after(dateUti)) {
				return 1;
			} else {
				return -1;
			}
		}
		if (dateStock.after(dateUti)) {
			return 1;
		} else {
			return -1;
		}	
	}
	
	/**
	 * Retrieve end of day quotes for the given stocks from the daily quote provider.
	 * 
	 * @param from Start date of download range
	 * @param to End date of download range
	 * @return {@link QuoteIterator} object allowing iteration over downloaded quotes
	 * @throws IOException
	 */
	private QuoteIterator fetchEndOfDayQuotes(Set<Stock> list, Date from, Date to) throws IOException {
		// getDailyQuoteProvider always returns a BatchQuoteProvider, so this cast holds.
		BatchQuoteProvider eodProvider = (BatchQuoteProvider) getDailyQuoteProvider();
		QuoteIterator eodIterator = eodProvider.getEndOfDayQuotes(list, from, to);

		// Wraps the iterator so that quotes are shifted into the JVM default time zone.
		return new TimeZoneShiftQuoteIterator(eodIterator, TimeZone.getDefault());
	}


	/**
	 * Returns provider being used for end of day quotes.
	 * 
	 * @return provider, never {@code null}
	 */
	protected QuoteProvider getDailyQuoteProvider() {
		// A provider without batch support is wrapped in GenericBatchQuoteProvider, so callers
		// always get the batch interface.
		QuoteProvider provider =  ((AbstractTickDownloader) ContexteBourse.getComponentManager().getComponent("histo.daily")).getProvider();
		
		if (!(provider instanceof BatchQuoteProvider)) {
			provider = new GenericBatchQuoteProvider(provider);
		}
		return provider;
	}
	
	
	/**
	 * Counts recaps whose stock has a LOADED state in the matching family and returns true once
	 * the count reaches the list size. An empty list returns true; a stock with no state counts as
	 * not loaded.
	 */
	public boolean allLoaded(List<Recap> list, Periodicite periodicity) {
		Iterator<Recap> iterator = list.iterator();
		int loaded = 0;
		
		while (iterator.hasNext()) {
			ChartState statusDaily =  null;
			
			if (periodicity.isDaily()){
				statusDaily = dailyStatuses.get(iterator.next().getStock().getId());
			} else if (periodicity.isIntraday()) {
				statusDaily = intradayStatuses.get(iterator.next().getStock().getId());
			}
			
			if(statusDaily != null && statusDaily.isLoaded()){
				loaded++;
			}
		}
		
		return (loaded >= list.size()) ? true : false;
		
	}

}
