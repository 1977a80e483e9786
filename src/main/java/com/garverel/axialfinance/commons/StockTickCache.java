package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.downloads.AbstractTickDownloader;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.RecapRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Keeps the known stocks and one TickStore per stock id; registers itself on the download event
 * bus at construction so recap changes refresh the daily series.
 */
public class StockTickCache implements StockLoadCallback {

	/**
	 * Ordered by Stock.ID_COMPARATOR, so a stock counts as already known when its id matches,
	 * whatever its other fields.
	 */
	protected Set<com.garverel.stocksmanager.model.Stock> stocks = new TreeSet<>(Stock.ID_COMPARATOR);
	protected Map<Long, TickStore> ticksByStock = new ConcurrentHashMap<>();
	protected Logger logger = Logger.getLogger(getClass().getName());

	public StockTickCache() {
		DownloadEventBus.getInstance().addListener(this);
	}

	public Map<Long, TickStore> getTicksByStock() {
		return ticksByStock;
	}

	public void loadStocksAsync(final Set<Stock> newStocks) {
		// Downloads run on a fresh thread so the caller is not blocked; the TreeSet is not
		// synchronized, so callers lock on it while checking and adding.
		new Thread() {
			@Override
			public void run() {
				for (final Stock stock : newStocks) {
					// Only new stocks are downloaded and trigger a redraw.
					if (addStock(stock)) {
						// il est bien nouveau
						refreshStock(stock);
						// The screen listener may be absent, in which case no redraw is requested.
						if (ContexteBourse.getEcranListener() != null) {
							ContexteBourse.getEcranListener().handleEvent(new FrameRequest(this, AbstractGraphPanel.computeRedrawMode));
						}
					}
				}
			}
		}.start();
	}

	public void addStocks(Set<Stock> set, boolean refresh) {
		for (final Stock stock : set) {
			if (addStock(stock)) {
				// il est bien nouveau
				downloadDailyTicks(stock);
			}
		}
	}

	/** Adds the stock under the set's lock; true when it was not there yet. */
	protected boolean addStock(Stock stock) {
		synchronized (stocks) {
			return stocks.add(stock);
		}
	}

	protected void refreshStock(com.garverel.stocksmanager.model.Stock stock) {
		downloadDailyTicks(stock);
	}

	@Override
	public void onStocksLoaded(Object source, List<Stock> modifiedStocks) {
		for (Stock stock : modifiedStocks) {
			// Only stocks already holding a TickStore are refreshed; unknown stocks in the list
			// are ignored.
			if (ticksByStock.get(stock.getId()) != null) {
				downloadDailyTicks(stock);
				// As in loadStocksAsync, the screen listener may be absent.
				if (ContexteBourse.getEcranListener() != null) {
					ContexteBourse.getEcranListener().handleEvent(new FrameRequest(this, AbstractGraphPanel.computeRedrawMode));
				}
			}
		}
	}

	public void onStockChanged(Stock stock, boolean full, boolean recall) {

	}

	public void onSettingsChanged(boolean full, boolean recall) {

	}

	/**
	 * Returns an empty new list for any non-daily period; for a daily period an empty series is
	 * first filled by resampling and stored.
	 */
	public synchronized List<Tick> getDailyTicks(Stock stock, Periodicite period) {
		TickStore cache = getOrCreateEntry(stock.getId());

		if (period.isDaily()) {
			if (cache.getSeries(period).isEmpty()) {
				var ticks = TickResampler.resample(stock, cache.seriesFor(period).getTicks(), period);
				cache.storeTicks(ticks, period);
			}

			return cache.getSeries(period).getTicks();
		}

		return new ArrayList<>();
	}

	/**
	 * Get-then-put is not atomic; callers outside synchronized getDailyTicks can race and create
	 * two entries for one id.
	 */
	protected TickStore getOrCreateEntry(long id) {
		TickStore cache = ticksByStock.get(id);

		if (cache == null) {
			cache = new TickStore();
			ticksByStock.put(id, cache);
		}

		return cache;
	}

	/**
	 * Effectue le download des données quotidiennes depuis le plus récent tick
	 * en cache jusqu'à maintenant et intègre le tick quotidien du recap.
	 */
	protected void downloadDailyTicks(com.garverel.stocksmanager.model.Stock stock) {
		TickStore cache = getOrCreateEntry(stock.getId());
		List<Tick> ticks = DailyTickCache.getInstance().getAllTicks(stock);

		Tick mostRecentTickInCache = null;
		if (!ticks.isEmpty()) {
			mostRecentTickInCache = ticks.get(ticks.size() - 1);
		}

		Date from;
		// With no tick in cache, history is fetched from twenty years before now.
		if (mostRecentTickInCache != null) {
			from = mostRecentTickInCache.getDate();
		} else {
			// 20 ans
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -20);
			from = cal.getTime();
		}

		// si le tick le plus récent est antérieur à l'ouverture de la session
		// actuelle, on télécharge de nouveau
		Date sessionOpen = TradingCalendar.getSessionOpen(stock, new Date(), false);
		// Download only when nothing is cached or the last tick predates the current session open;
		// otherwise the stored ticks are reused as they are.
		if (mostRecentTickInCache == null || mostRecentTickInCache.getDate().before(sessionOpen)) {
			AbstractTickDownloader tickDownloader = (AbstractTickDownloader) ContexteBourse.getComponentManager().getComponent("histo.daily");

			try {
				List<Tick> downloadedTicks = tickDownloader.getTicks(stock, from, new Date());
				DailyTickCache.getInstance().mergeTicks(stock, downloadedTicks);
				// Ticks are reread after the merge so the list holds cached and downloaded ticks
				// together.
				ticks = DailyTickCache.getInstance().getAllTicks(stock);
			} catch (Exception e) {
				// On failure only a warning is logged and the previously cached ticks are kept.
				logger.warning("Exception lors du téléchargement des cours daily de " + stock.getName());
			}
		}

		// intégration du tick quotidien de recap
		Tick dailyTick = RecapRepository.getInstance().getRecap(stock).getDailyTick();
		if (dailyTick.isValid()) {
			if (!ticks.isEmpty()) {
				Tick last = ticks.get(ticks.size() - 1);
				// on intègre le tick encours de recap que si il est plus récent
				// que la fin de la liste
				if (dailyTick.getDate().after(last.getDate())) {
					ticks.add(dailyTick);
				}
			} else {
				ticks.add(dailyTick);
			}
		}

		cache.storeTicks(ticks, Periodicite.DAILY);
	}

}
