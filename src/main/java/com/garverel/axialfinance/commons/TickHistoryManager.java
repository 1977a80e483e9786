/*
 * Keeps the tick series of charted stocks current: it fills TickStore series from downloaders on
 * demand or after settings and stock changes, and folds live streaming events into them. The
 * constructor registers the instance with StreamingDispatcher, so processEvent receives trades and
 * recap updates and streamingStateChanged receives the connection state. getDailyTicks answers
 * minute and second requests from memory, starting background loads and returning an empty list
 * until they finish. loadStates records per stock id whether minutes are loading or loaded. Longer
 * bars are resampled from the minute, trade or daily series.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.downloads.AbstractTickDownloader2;
import com.garverel.axialfinance.downloads.AbstractTradeDownloader;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.palmares.LoadState;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;
import com.garverel.quotes.repository.DateRange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;
import com.garverel.streaming.StreamingState;
import com.garverel.streaming.StreamingStateListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class TickHistoryManager extends StockTickCache implements StreamingListener, StreamingStateListener {
	/**
	 * Both downloaders are looked up once, when the instance is built, from the component manager
	 * under these keys; the casts throw at construction if the components have other types.
	 */
	private AbstractTickDownloader2 intradayDownloader = (AbstractTickDownloader2) ContexteBourse.getComponentManager().getComponent("histo.intraday");
	private AbstractTradeDownloader tradeDownloader = (AbstractTradeDownloader) ContexteBourse.getComponentManager().getComponent("histo.trade");
	/**
	 * Keyed by stock id: absent means no minute load is recorded, LOADING that getDailyTicks
	 * started one, LOADED that a minute series was stored. Background threads write it while
	 * getDailyTicks reads it.
	 */
	private Map<Long, LoadState> loadStates = new ConcurrentHashMap<>();
	/**
	 * Stays 0 until a CLOSED state arrives, so the first OPEN always triggers a reload.
	 */
	private long lastCloseTime;

	public TickHistoryManager() {
        StreamingDispatcher.getInstance().addEventListener(this);
        StreamingDispatcher.getInstance().addStateListener(this);
    }

	@Override
	protected void refreshStock(Stock stock) {
		super.refreshStock(stock);
    	// S'assure que le streaming sera alimenté pour tous les instruments graphiés
		StreamingController.getInstance().subscribeChartStock(stock);
	}

	@Override
	public void addStocks(Set<Stock> newStocks, boolean downloadIntraday) {
		// Runs in the caller's thread: the daily download and, when asked for, the minute load
		// both finish before the next stock is handled.
		for (Stock stock : newStocks) {
			// A stock already present triggers no second daily download.
			if (addStock(stock)) {
				downloadDailyTicks(stock);
				// This path sets no LOADING state beforehand; loadIntradayMinuteTicks only records
				// LOADED on success.
				if (downloadIntraday && loadStates.get(stock.getId()) == null) {
					loadIntradayMinuteTicks(stock);
				}
			}
		}
	}

	@Override
	public void streamingStateChanged(Streaming streaming, StreamingState state) {
		if (state == StreamingState.OPEN) {
			// A reconnect within 10 seconds of the close keeps the data, while a longer gap
			// reloads every stock's intraday minutes in the background. Example: closed, then
			// reopened 4 s later, gives no reload.
			if (System.currentTimeMillis() - lastCloseTime > 10000) {
				logger.info("Rechargement des cours des instruments utilisés dans les indicateurs");
				onSettingsChanged(false, true);
			}
		} else if (state == StreamingState.CLOSED) {
			lastCloseTime = System.currentTimeMillis();
		}
	}

	@Override
	public void processEvent(StreamingEvent evt) {
		if (evt.isTopic("LastTick!", "CumulativeVolume", "OpenPrice", "HighPrice", "LowPrice")) {
			// Only LastTick! updates intraday series, so the null trade of the other four topics
			// never reaches them.
			Trade trade = evt.isTopic("LastTick!") ? evt.getTrade() : null;
			TickStore tickStore = ticksByStock.get(evt.getStock().getId());
			// Events for stocks without a store are dropped.
			if (tickStore != null) {
				boolean somethingChanged = false;
				// Shorter periodicities come first, so the minute, trade and daily series take the
				// event before the longer series that resample or copy from them in this same
				// pass.
				for (Periodicite periodicite : tickStore.getSortedPeriodicites()) {
					if (periodicite.isIntraday()) {
						if (evt.isTopic("LastTick!")) {
							if (periodicite.isMinute()) {
								updateMinuteTicks(evt.getStock(), tickStore, periodicite, trade);
								somethingChanged = true;
							} else if (periodicite.isTickByTick() || periodicite.isSecond()) {
								updateSecondTicks(evt.getStock(), tickStore, periodicite, trade);
								somethingChanged = true;
							}
						}
					} else if (periodicite.isDaily()) {
						String topic = evt.getTopic();
						if ("LastTick!".equals(topic) ||
							"CumulativeVolume".equals(topic) || 
							"OpenPrice".equals(topic) ||
							"HighPrice".equals(topic) ||
							"LowPrice".equals(topic)
							) {
							// Daily-type series change only when the recap carries a valid daily
							// tick.
							if (evt.getRecap().getDailyTick().isValid()) {
								updateDailyTicks(evt.getRecap(), tickStore, periodicite);
								somethingChanged = true;
								// For an index on the platform, a cumulative volume update still
								// changes the series but asks for no redraw.
								if (evt.getStock().isType(SegmentType.IND)) {
									// Pas de rafraîchissement sur le volume cumulé d'un indice selon la plateforme
									if (evt.isTopic("CumulativeVolume") && PlatformInfo.isPlatform()) {
										somethingChanged = false;
									}
								}
							} 
						}
					}
				}
				// One redraw request per event, however many series changed.
				if (somethingChanged) {
					ContexteBourse.getEcranListener().onEvent(new FrameRequest(this, AbstractGraphPanel.onlyRedrawMode));
				}
			}
		}
	}

	@Override
	public synchronized List<Tick> getDailyTicks(Stock stock, Periodicite periodicite) {
		TickStore tickStore = getOrCreateEntry(stock.getId());
		// Minute requests follow loadStates. The first call marks LOADING, downloads in its own
		// thread and returns an empty list, as do calls made while loading. Once LOADED, the
		// one-minute list is returned, and other minute periodicities are resampled from it on
		// first use and kept in the store.
		if (periodicite.isMinute()) {
			// Being synchronized, only one getDailyTicks caller per stock can find no state here
			// and start the download.
			if (loadStates.get(stock.getId()) == null) {
				// Si l'intra n'est pas chargé on va télécharger uniquement les minutes
				loadStates.put(stock.getId(), LoadState.LOADING);
				new Thread("initiateIntraMinuteTicks") {
					@Override
					public void run() {
						loadIntradayMinuteTicks(stock);
					}
				}.start();
				return new ArrayList<>();
			}
			else if (loadStates.get(stock.getId()) == LoadState.LOADING) {
				// On attend la fin du chargement
				return new ArrayList<>();
			} else if (loadStates.get(stock.getId()) == LoadState.LOADED) {
				// Les minutes ont été chargées, on peut retourner ce que l'on a
				TickSeries minuteSeries = tickStore.getSeries(Periodicite.UNE_MINUTE);
				if (periodicite == Periodicite.UNE_MINUTE) {
					// The live list is returned: streaming appends to it, but a later storeTicks
					// puts a new list in its place.
					return minuteSeries.getTicks();
				}
				// Si on demande d'autres périodicités, on fabrique à la volée
				TickSeries series = tickStore.getSeries(periodicite);
				if (series.isEmpty()) {
					List<Tick> ticks = TickResampler.resample(stock, tickStore.getSeries(Periodicite.UNE_MINUTE).getTicks(), periodicite);
					tickStore.storeTicks(ticks, periodicite);
					return ticks;
				}
				return series.getTicks();
			}
			// Any other load state gives an empty list.
			return new ArrayList<>();
		} else if (periodicite.isSecond()) {
			// Second requests depend only on the trade series. While it is empty, each call starts
			// a background trade load and returns an empty list.
			if (tickStore.getSeries(Periodicite.UN_TICK).isEmpty()) {
				// On lance le chargement des trades
				loadTradeTicks(stock);
				return new ArrayList<>();
			} else {
				// Les trades ont été chargés
				if (periodicite == Periodicite.UN_TICK) {
					return tickStore.getSeries(Periodicite.UN_TICK).getTicks();
				}
				// Si on demande d'autres périodicités, on fabrique à la volée
				TickSeries series = tickStore.getSeries(periodicite);
				if (series.isEmpty()) {
					List<Tick> ticks = TickResampler.resample(stock, tickStore.getSeries(Periodicite.UN_TICK).getTicks(), periodicite);
					tickStore.storeTicks(ticks, periodicite);
					return ticks;
				}
				return series.getTicks();
			}
		}
		// Daily and any other periodicities are answered by StockTickCache.
		return super.getDailyTicks(stock, periodicite);
	}

	/**
	 * Charge les données intraday
	 */
	private void loadIntradayMinuteTicks(Stock stock) {
		try {
        	DateRange range = TradingCalendar.getRecentRange(stock, 10);
			List<Tick> ticks = intradayDownloader.downloadTicks(stock, range.getStart(), range.getEnd());
			// Whatever the downloader returns is resampled to one-minute bars before being stored.
			List<Tick> minuteTicks = TickResampler.resample(stock, ticks, Periodicite.UNE_MINUTE);
			getOrCreateEntry(stock.getId()).storeTicks(minuteTicks, Periodicite.UNE_MINUTE);
			// LOADED is set only after the minutes are stored, so a getDailyTicks call that sees
			// it reads this load's bars. A failure is only logged and leaves the load state
			// unchanged.
			loadStates.put(stock.getId(), LoadState.LOADED);
			// Without a graphics screen, nothing is refreshed.
			if (ContexteBourse.getEcranGraphiques() != null) {
				ContexteBourse.getEcranGraphiques().refreshGraphsForStock(stock);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Impossible obtenir cours intra de " + stock, e);
		}
	}

	@Override
	public void onSettingsChanged(boolean downloadDailyTicks, boolean downloadIntraday) {
		new Thread("downloadIntradayTicks ") {
			@Override
			public void run() {
				// Runs off the caller's thread. Daily downloads happen here one stock after
				// another, while each intraday reload gets its own thread, so several stocks
				// reload in parallel.
				for (Long stockId : ticksByStock.keySet()) {
					Stock stock = StockRepository.getInstance().getStockById(stockId);
					if (downloadDailyTicks) {
						downloadDailyTicks(stock);
					}
					if (downloadIntraday) {
						// The minute reload and the resampling after it run in their own thread.
						new Thread("initiateIntraMinuteTicks") {
							@Override
							public void run() {
								loadIntradayAndResample(stock);
							}
						}.start();
					}
				}
			}
		}.start();
	}
	
	@Override
	public void onStockChanged(Stock stock, boolean downloadDailyTicks, boolean downloadIntraday) {
		new Thread("downloadIntradayTicks ") {
			@Override
			public void run() {
				// Here the daily download finishes before the intraday reload starts, both in the
				// same background thread.
				if (downloadDailyTicks) {
					downloadDailyTicks(stock);
				}
				if (downloadIntraday) {
					loadIntradayAndResample(stock);
				}
			}
		}.start();
	}

	/** Loads the minutes, then resamples the other intraday periodicities from them. */
	private void loadIntradayAndResample(Stock stock) {
		loadIntradayMinuteTicks(stock);
		// A failed download is only logged inside loadIntradayMinuteTicks, so the resampling below
		// still runs on whatever minute series the store holds.
		TickStore tickStore = getOrCreateEntry(stock.getId());
		TickSeries minuteSeries = tickStore.getSeries(Periodicite.UNE_MINUTE);
		// Pour les autres périodicités intraday, on resample (mais on ne recharge pas la base de données)
		for (Periodicite periodicite : tickStore.getPeriodicites()) {
			if (!periodicite.isIntraday() || periodicite == Periodicite.UNE_MINUTE) {
				continue;
			}
			List<Tick> resampledTicks = TickResampler.resample(stock, minuteSeries.getTicks(), periodicite);
			tickStore.storeTicks(resampledTicks, periodicite);
		}
	}
	
	private void loadTradeTicks(Stock stock) {
		 // Utilisé pour les cours second par seconde
		new Thread("initiateTicksTrades") {
			@Override
			public void run() {
				// The last trading day's trades are fetched, one tick is made per trade, and the
				// UN_TICK series is replaced. A failure is only logged, the series stays empty,
				// and the next getDailyTicks call starts another load.
				List<Date> tradingDays = TradingCalendar.getLastTradingDays(stock, 1);
				try {
					List<Trade> trades = tradeDownloader.getTradesByDates(stock, tradingDays, 200000);
					List<Tick> tickList = new ArrayList<>();
					for (Trade t : trades) {
						tickList.add(new Tick(t));
					}
					TickStore tickStore = getOrCreateEntry(stock.getId());
					tickStore.storeTicks(tickList, Periodicite.UN_TICK);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Impossible obtenir trades de " + stock, e);
				}
			}
		}.start();
	}
	
	private void updateDailyTicks(Recap recap, TickStore tickStore, Periodicite periodicite) {
		// When the recap's last trade falls in the last daily bar's period, that bar is
		// overwritten with the recap values. A later trade appends a new bar, and an earlier one
		// is ignored.
		if (periodicite == Periodicite.DAILY) {
			TickSeries dailySeries = tickStore.getSeries(Periodicite.DAILY);
			if (dailySeries.getTicks().isEmpty()) {
				dailySeries.addTick(newTickFromRecap(recap, periodicite));
			} else {
				Tick lastTick = dailySeries.getTick(dailySeries.size() - 1);
				try {
					int compare = compareTradeDate(recap.getStock(), lastTick, periodicite, recap.getLastTrade());
					if (compare == 0) {
						copyDailyValues(recap, lastTick);
					} else if (compare > 0) {
						dailySeries.addTick(newTickFromRecap(recap, periodicite));
					}
				} catch (Exception e) {
					logger.warning("Exception dans updateTickListDaily  " + recap.getStock().getName());
				}
			}
		} else { // TickListDaily peut être une hebdo ou mensuelle
			// An empty weekly or monthly series is rebuilt whole from the daily series, which the
			// sorted loop in processEvent updated first. Otherwise the last bar is recomputed from
			// its days or a new one is started. Example: a weekly bar dated Monday and a trade on
			// that Wednesday give compare 0, so the bar is rebuilt from Monday to Wednesday.
			TickSeries series = tickStore.getSeries(periodicite);
			if (series.getTicks().isEmpty()) {
				List<Tick> ticks = tickStore.getSeries(Periodicite.DAILY).getTicks();
				tickStore.storeTicks(TickResampler.resample(recap.getStock(), ticks, periodicite), periodicite);
			} else {
				Tick lastTick = series.getTick(series.size() - 1);
				try {
					int compare = compareTradeDate(recap.getStock(), lastTick, periodicite, recap.getLastTrade());
					if (compare == 0) {
						copyPeriodValues(recap.getStock(), tickStore.getSeries(Periodicite.DAILY).getTicks(), periodicite, lastTick);
					} else if (compare > 0) {
						// A new weekly or monthly bar starts from the recap's daily values alone.
						series.addTick(newTickFromRecap(recap, periodicite));
					}
				} catch (Exception e) {
					logger.warning("Exception dans updateTickListDaily  " + recap.getStock().getName());
				}
			}
		}
	}

	private void updateMinuteTicks(Stock stock, TickStore tickStore, Periodicite periodicite, Trade trade) {
		// A trade in the last bar's slot is added to that bar, a later one opens a new bar, and an
		// earlier one is dropped without a log.
		if (periodicite == Periodicite.UNE_MINUTE) {
			TickSeries series = tickStore.getSeries(Periodicite.UNE_MINUTE);
			if (series.isEmpty()) {
				series.addTick(newTickFromTrade(stock, trade, periodicite));
			} else {
				Tick lastTick = series.getTick(series.size() - 1);
				try {
					int compare = compareMinuteOfDay(stock, lastTick, periodicite, trade);
					if (compare == 0) {
						lastTick.add(trade);
					} else if (compare > 0) {
						series.addTick(newTickFromTrade(stock, trade, periodicite));
					}
				} catch (Exception e) {
					logger.warning("Exception dans updateTickListIntraMinute  " + stock.getName());
				}
			}
		} else { // Autres périodicités exprimées en minutes
			TickSeries series = tickStore.getSeries(periodicite);
			// An empty longer minute series is built from the one-minute series, which, when
			// present, has already taken this trade because shorter periodicities are processed
			// first.
			if (series.getTicks().isEmpty()) {
				List<Tick> ticks = TickResampler.resample(stock, tickStore.getSeries(Periodicite.UNE_MINUTE).getTicks(), periodicite);
				tickStore.storeTicks(ticks, periodicite);
			} else {
				Tick lastTick = series.getTick(series.size() - 1);
				try {
					int compare = compareMinuteOfDay(stock, lastTick, periodicite, trade);
					if (compare == 0) {
						lastTick.add(trade);
					} else if (compare > 0) {
						series.addTick(newTickFromTrade(stock, trade, periodicite));
					}
				} catch (Exception e) {
					logger.warning("Exception dans updateTickListIntraMinute  " + stock.getName());
				}
			}
		}
	}

	private void updateSecondTicks(Stock stock, TickStore tickStore, Periodicite periodicite, Trade trade) {
		if (periodicite == Periodicite.UN_TICK) {
			// Each trade becomes its own tick, with its time, price and volume and no grouping.
			tickStore.getSeries(Periodicite.UN_TICK).addTick(new Tick(trade.getDate(), trade.getCours(), trade.getVolume()));
		} else {
			TickSeries series = tickStore.getSeries(periodicite);
			// An empty second-based series is rebuilt from the trade ticks.
			if (series.getTicks().isEmpty()) {
				List<Tick> ticks = TickResampler.resample(stock, tickStore.getSeries(Periodicite.UN_TICK).getTicks(), periodicite);
				tickStore.storeTicks(ticks, periodicite);
			} else {
				Tick lastTick = series.getTick(series.size() - 1);
				try {
					Date startOfSecond = DateHelper.clampToSession(trade.getDate(), periodicite.getSecondes(), stock);
					int compare;
					// A trade dated before the last bar is given -1, so it is only logged below.
					if (trade.getDate().before(lastTick.getDate())) {
						compare = -1;
					} else {
						compare = compareDate(stock, lastTick, periodicite, startOfSecond);
					}
					if (compare == 0) {
						lastTick.add(trade);
					} else if (compare > 0) {
						series.addTick(newTickFromTrade(stock, trade, periodicite));
					} else {
						// Trade antérieur au dernier bar : on se contente de l'ignorer
						logger.info("Trade aberrant reçu du flux : " + trade.getDate() + "/" + lastTick.getDate() + "  " + stock.getName());
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception updateTickListIntraSeconde  " + stock.getName(), e);
				}
			}
		}
	}

	private Tick newTickFromTrade(Stock stock, Trade trade, Periodicite periodicite) {
		Tick newTick = new Tick();
		// The bar is dated at the start of the trade's slot as DateHelper.clampToSession computes
		// it for this stock, and the trade is folded in with Tick.add.
		newTick.setDate(DateHelper.clampToSession(trade.getDate(), periodicite.getSecondes(), stock));
		newTick.add(trade);
		return newTick;
	}

	private Tick newTickFromRecap(Recap recap, Periodicite periodicite) {
		Tick newTick = new Tick();
		// Dated at the start of the period holding the recap's last trade, the date
		// compareTradeDate measures against, with OHLCV copied from the recap's daily tick.
		newTick.setDate(DateHelper.periodStart(recap.getLastTrade().getDate(), periodicite, recap.getStock()));
		copyDailyValues(recap, newTick);
		return newTick;
	}
	
	/**
	 * Compare le Trade avec le bar. Retourne 0 si le trade correspond au même bar. 1 si le trade est après le bar, -1 s'il est avant
	 */
	private int compareMinuteOfDay(Stock stock, Tick tick, Periodicite periodicite, Trade trade) {
		// Days are compared first in the stock's schedule time zone; minutes of day are compared
		// only on the same day, with the trade floored to its bar. Example with 5-minute bars:
		// last bar at 10:05 and trade at 10:07:30 floor to 605 and 605, giving 0; a trade at 10:11
		// floors to 610, after 605, giving 1.
		Calendar tickTime = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
		try {
			tickTime.setTime(tick.getDate());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		Date tradeDate = DateHelper.startOfDayIn(trade.getDate(), stock.getCurrentSchedule().getTimeZone());
		Date tickDate = DateHelper.startOfDayIn(tick.getDate(), stock.getCurrentSchedule().getTimeZone());
		if (tradeDate.after(tickDate)) {
			return 1;
		} else if (tradeDate.equals(tickDate)) {
			int tickMinutes = tickTime.get(Calendar.HOUR_OF_DAY) * 60 + tickTime.get(Calendar.MINUTE);
			Calendar tc = DateHelper.floorToBar(trade.getDate(), periodicite.getSecondes(), stock);
			int tradeMinutes = (tc.get(Calendar.HOUR_OF_DAY) * 60 + tc.get(Calendar.MINUTE));
			if (tickMinutes == tradeMinutes) {
				return 0;
			} else {
				if (tradeMinutes > tickMinutes) {
					return 1;
				} else {
					return -1;
				}
			}
		} else {
			return (-1);
		}
	}
	private int compareDate(Stock stock, Tick tick, Periodicite periodicite, Date date) {
		// Tick-by-tick series always get 1, so each trade opens its own bar. Otherwise the period
		// count from the bar's date to the given date decides, with 0 meaning the same bar.
		if (periodicite.isTickByTick()) {
			return 1;
		}
		return (int) DateHelper.countPeriods(stock, tick.getDate(), date, periodicite);
	}
	
	/**
	 * Compare le Trade avec le bar. Retourne 0 si le trade correspond au même bar. 1 si le trade est après le bar, -1 s'il est avant
	 */
	private int compareTradeDate(Stock stock, Tick tick, Periodicite periodicite, Trade trade) {
		// The trade's period is the one newTickFromRecap dates its bar in (its first trading day).
		return Long.signum(DateHelper.countPeriods(stock, tick.getDate(), DateHelper.periodStart(trade.getDate(), periodicite, stock), periodicite));
	} 
    
    private void copyDailyValues(Recap recap, Tick tick) {
    	// All five values are replaced rather than merged, so the bar's OHLCV ends equal to the
    	// recap's daily tick.
    	Tick dailyTick = recap.getDailyTick();
    	tick.setOpen(dailyTick.getOpen());
    	tick.setHigh(dailyTick.getHigh());
    	tick.setLow(dailyTick.getLow());
    	tick.setClose(dailyTick.getClose());
    	tick.setVolume(dailyTick.getVolume());
    }

    /**
     * La barre hebdomadaire ou mensuelle reprend les jours de sa période dans la série journalière,
     * mise à jour avant elle : ouverture du premier jour, plus haut et plus bas, dernière clôture et
     * volumes cumulés.
     */
    private void copyPeriodValues(Stock stock, List<Tick> days, Periodicite periodicite, Tick tick) {
    	// Walks back from the last day while each day lies in the bar's period (countPeriods 0),
    	// leaving first at the earliest of that trailing run. Example: a daily series ending
    	// Monday, Tuesday and Wednesday of the bar's week gives first = size - 3.
    	int first = days.size();
    	while (first > 0 && DateHelper.countPeriods(stock, tick.getDate(), days.get(first - 1).getDate(), periodicite) == 0) {
    		first--;
    	}
    	// With no matching day the bar is left unchanged. Otherwise those days are resampled, and
    	// the first resulting bar's values replace the old ones.
    	if (first < days.size()) {
    		Tick period = TickResampler.resample(stock, days.subList(first, days.size()), periodicite).get(0);
    		tick.setOpen(period.getOpen());
    		tick.setHigh(period.getHigh());
    		tick.setLow(period.getLow());
    		tick.setClose(period.getClose());
    		tick.setVolume(period.getVolume());
    	}
    }

}
