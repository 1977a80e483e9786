/*
 * Holds one stock's tick series keyed by periodicity and fills them from the local caches and
 * stores. Daily bars, one-minute bars and trade ticks form the base series that seriesFor maps
 * every periodicity to. Loads replace a series' list, optionally after dividend and expiry
 * adjustment, while load and mergeMinuteTicks splice in feed-built minute bars after the stored
 * ones. Any getSeries call creates a missing series, which then appears in getPeriodicites.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.DividendAdjuster;
import com.garverel.axialfinance.persistence.ExpiryAdjuster;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.persistence.TradeStore;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contient les cours d'un stock pour chaque périodicité
 */
public class TickStore {

	private final Map<Periodicite, TickSeries> seriesByPeriodicite = Collections.synchronizedMap(new HashMap<>(5));
	private DividendAdjuster filter = new DividendAdjuster();
	
	/**
	 * The live map is returned, not a copy.
	 */
	public Map<Periodicite, TickSeries> getSeriesMap() {
		return seriesByPeriodicite;
	}
	
	/**
	 * Charge les ticks en mémoire
	 */
	public void loadTicks(Stock stock, Date from, Periodicite periodicite, boolean adjustDividends, boolean applyExpiry) {
		// Daily-type periodicities load into DAILY, trade-based ones into UN_TICK without
		// adjustment, and other intraday ones into UNE_MINUTE. Any other periodicity leaves the
		// store unchanged.
		if (periodicite.isDaily()) {
			List<Tick> ticks = DailyTickCache.getInstance().getTicksSince(stock, from);
	
			if (adjustDividends) {
				ticks = filter.adjustTicks(stock, ticks);
			}
	        
	        if (applyExpiry) {
	            ExpiryAdjuster expiryAdjuster = new ExpiryAdjuster();
	            ticks = expiryAdjuster.applyExpiry(stock, ticks);
	        }
	
			storeTicks(ticks, Periodicite.DAILY);
		} else if (periodicite.isIntraday()) {
			if (periodicite.isTickByTick() || periodicite.isSecond()) {
				List<Trade> trades = new ArrayList<>();
				TradeStore.getInstance().loadTradesFrom(stock, trades, from);
				List<Tick> ticks= new ArrayList<>();
				for (Trade trade:trades) {
					ticks.add(new Tick(trade));
				}
				storeTicks(ticks, Periodicite.UN_TICK);
			} else { // Intraday de plus d'une minute
				List<Tick> ticks = IntradayTickStore.getInstance().getTicksSince(stock, from);
	
				if (adjustDividends) {
					ticks = filter.adjustTicks(stock, ticks);
				}
		        
		        if (applyExpiry) {
		            ExpiryAdjuster expiryAdjuster = new ExpiryAdjuster();
		            ticks = expiryAdjuster.applyExpiry(stock, ticks);
		        }
		
				storeTicks(ticks, Periodicite.UNE_MINUTE);
			}
		}
	}

	// Fusionne avec les ticks minute déjà en mémoire
	/** Same as loadTicks, under the name the chart data sources use; the minute bars built by the feed after the loaded ones are kept */
	public void load(Stock stock, Date from, Periodicite periodicite, boolean adjustDividends, boolean applyExpiry) {
		// The minute bars in memory are copied before loadTicks replaces the list, then those not
		// after the last loaded bar are dropped; an empty load keeps them all. Example: loaded
		// bars end at 10:30 and memory held 10:29, 10:30 and 10:31, so only 10:31 is merged back.
		List<Tick> feedTicks = new ArrayList<>(periodicite.isIntraday() && periodicite.isMinute() ? seriesFor(periodicite).getTicks() : Collections.<Tick>emptyList());
		loadTicks(stock, from, periodicite, adjustDividends, applyExpiry);
		TickSeries loaded = seriesFor(periodicite);
		feedTicks.removeIf(tick -> !loaded.isEmpty() && !tick.getDate().after(loaded.getTick(loaded.size() - 1).getDate()));
		mergeMinuteTicks(stock, feedTicks, periodicite, false, false);
	}

	public void mergeMinuteTicks(Stock stock, List<Tick> minuteTicks, Periodicite periodicite, boolean adjustDividends, boolean applyExpiry) {
		// Only minute periodicities are merged, and the result always lands in UNE_MINUTE.
		if (periodicite.isIntraday() && periodicite.isMinute()) {
			if (adjustDividends) {
				minuteTicks = filter.adjustTicks(stock, minuteTicks);
			}
	        
	        if (applyExpiry) {
	            ExpiryAdjuster expiryAdjuster = new ExpiryAdjuster();
	            minuteTicks = expiryAdjuster.applyExpiry(stock, minuteTicks);
	        }
	        
	        List<Tick> ticks = mergeTicks(seriesFor(periodicite).getTicks(), minuteTicks);
			
			storeTicks(ticks, Periodicite.UNE_MINUTE);
		}
	}

	// Charge uniquement les trades
	public void loadTradeTicks(Stock stock, Date from, Periodicite periodicite) {
		if (periodicite.isIntraday()) {
			if (periodicite.isTickByTick() || periodicite.isSecond()) {
				List<Trade> trades = new ArrayList<>();
				TradeStore.getInstance().loadTradesFrom(stock, trades, from);
				List<Tick> ticks= new ArrayList<>();
				for (Trade trade:trades) {
					ticks.add(new Tick(trade));
				}
				storeTicks(ticks, Periodicite.UN_TICK);
			}
		}
	}

	public void prependTrades(Stock stock, Date from) {
		TickSeries tickSeries = getSeries(Periodicite.UN_TICK);
		
		// With no trades held, the range runs up to now; otherwise it ends at the first held
		// trade. The fetched trades are inserted in place at the front of the existing list.
		Date start = new Date();
		if (!tickSeries.isEmpty()) {
			start = tickSeries.getTick(0).getDate();
		}
		
		List<Trade> dbTrades = TradeStore.getInstance().loadTradesBetween(stock, from, start);
		List<Tick> ticks = new ArrayList<>();
		for (Trade trade:dbTrades) {
			ticks.add(new Tick(trade));
		}		
		tickSeries.getTicks().addAll(0, ticks);
	}

	public void storeTicks(List<Tick> ticks, Periodicite periodicite) {
		// The series object is kept and only its list is replaced, so holders of the TickSeries
		// see the new ticks, while lists taken earlier from getTicks keep the old ones.
		TickSeries tickSeries = getSeries(periodicite);
		tickSeries.setTicks(ticks);
	}

	public void clear() {
		seriesByPeriodicite.clear();
	}
	
	public TickSeries seriesFor(Periodicite periodicite) {
        // The base series is created if absent; a periodicity that is neither daily nor intraday
        // gives null.
        if (periodicite.isDaily()) {
            return getSeries(Periodicite.DAILY);
        } else if (periodicite.isIntraday()) {
            if (periodicite.isTickByTick() || periodicite.isSecond()) {
                return getSeries(Periodicite.UN_TICK);
            } else {
                return getSeries(Periodicite.UNE_MINUTE);
            }
        }
        return null;
    }

	public synchronized TickSeries getSeries(Periodicite periodicite) {
		// A first request creates an empty series, which adds the periodicity to the sets that
		// TickHistoryManager walks for streaming updates.
		return seriesByPeriodicite.computeIfAbsent(periodicite, TickSeries::new);
	}

	/**
	 * Retourne toutes les périodicités de ce stock chargées en ram
	 */
	public Set<Periodicite> getPeriodicites() {
		// A copy, so callers can store series while iterating it.
		HashSet<Periodicite> result = new HashSet<>();
		result.addAll(seriesByPeriodicite.keySet());
		return result;
	}

	public List<Periodicite> getSortedPeriodicites() {
		ArrayList<Periodicite> result = new ArrayList<>();
		result.addAll(seriesByPeriodicite.keySet());
		// On les trie par ordre de durée
		result.sort(Comparator.comparingInt(Periodicite::getSecondes));
		// Ascending getSecondes order, which lets TickHistoryManager update shorter series before
		// the longer ones built from them.
		return result;
	}

	// Garde les ticks existants antérieurs au premier nouveau tick, puis ajoute les nouveaux ticks
	private List<Tick> mergeTicks(List<Tick> mysqlTicks, List<Tick> streamingList) {
		// Held ticks are kept only while dated strictly before the first new tick, which assumes
		// both lists ascend; from there on, the new list takes over. Example: held 10:00, 10:01
		// and 10:02 with new ticks from 10:02 gives 10:00 and 10:01, then the new ticks.
		if (streamingList.isEmpty()) {
			return mysqlTicks;
		}
		
		List<Tick> result = new ArrayList<>();
		Tick streamingStart = streamingList.get(0);
		if (mysqlTicks.isEmpty()) {
			// With nothing held, the new list itself becomes the result.
			return streamingList;
		}
		for (Tick tick:mysqlTicks) {
			if (tick.getDate().before(streamingStart.getDate())) {
				result.add(tick);
			} else {
				result.addAll(streamingList);
				return result;
			}
		}
		result.addAll(streamingList);
		return result;
	}

	
}
