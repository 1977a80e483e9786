/*
 * Rescales a stock's past prices so that the drop at each dividend detachment is smoothed out of
 * its tick history. adjustTicks loads the stock's dividends through a per-instance cache and keeps
 * those detached after the first tick's day. Each one becomes a fraction of the close on the last
 * tick before detachment. The ticks are then walked from newest to oldest, multiplying prices by
 * the running product of (1 - fraction). getTodayDividend uses the same cache.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Dividend;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Utilitaire de propagation des dividendes verses aux variations de prix passees.
 */
public class DividendAdjuster {

	/**
	 * Dividends per stock id, filled lazily by loadDividends; nothing in this class clears it, so
	 * an instance keeps serving the dividends it first read.
	 */
	Map<Long, List<Dividend>> dividendsByStock;

	public DividendAdjuster() {
		dividendsByStock = new HashMap<Long, List<Dividend>>();
	}

	public Double getTodayDividend(Stock stock) {
		List<Dividend> list = loadDividends(stock);
		if(list.isEmpty()) {
			return null;
		}
		for(Dividend dividend : list) {
			Date today = DateHelper.startOfDay(new Date());
			if(dividend.getDateDetachement().equals(today)) {
				return dividend.getAmount();
			}
		}
		return null;
	}

	private List<Dividend> loadDividends(Stock stock) {
		List<Dividend> list = dividendsByStock.get(stock.getId());
		if(list == null) {
			try {
				list = new DividendDao().getDividends(stock);
			} catch (IllegalStateException e) {
				// Not cached, so the dividends are read again on the next call.
				return Collections.emptyList();
			}
			dividendsByStock.put(stock.getId(), list);
		}
		return list;
	}

	/**
	 * Expects ticks in ascending date order; the caller's list itself is returned whenever there
	 * is nothing to adjust.
	 */
	public List<Tick> adjustTicks(Stock stock, List<Tick> ticks) {
		List<Dividend> dividends = loadDividends(stock);
		if(dividends.isEmpty() || ticks.isEmpty()) {
			return ticks;
		}
		Date firstTickDate = ticks.get(0).getDate();
		// Truncating to the start of the day in the stock's schedule zone means a dividend
		// detached on the first tick's own day fails the strict after() test and is left out.
		firstTickDate = DateHelper.startOfDayIn(firstTickDate, stock.getCurrentSchedule().getTimeZone());
		SortedMap<Date, Double> dividendMap = dividendsAfter(dividends, firstTickDate);
		if(dividendMap == null || dividendMap.isEmpty()) {
			return ticks;
		}
		SortedMap<Date, Double> adjustments = computeAdjustmentFactors(stock, dividendMap, ticks);
		if(adjustments.isEmpty()) {
			return ticks;
		}
		return applyAdjustments(stock, ticks, adjustments);
	}

	private List<Tick> applyAdjustments(Stock stock, List<Tick> ticks, SortedMap<Date, Double> adjustments) {
		List<Tick> result = new ArrayList<Tick>();
		// Reverses the caller's list in place, so ticks are visited newest first and factors build
		// up towards the past.
		Collections.reverse(ticks);
		// Adjustment keys are the dates of the last tick before each detachment; taking them from
		// the end matches the newest-first walk.
		Date nextKey = adjustments.lastKey();
		double totalAdjustment = 1.0;
		boolean nextAdjustment = false;
		Tick tick;
		for(Iterator<Tick> it = ticks.iterator(); it.hasNext();) {
			tick = it.next();
			if(tick.getDate().equals(nextKey)) {
				if(! nextAdjustment) {
					double adjust = adjustments.get(nextKey);
					adjustments.remove(nextKey);
					// Example: a 2.0 dividend over a close of 50 gives 0.04, so this tick and
					// every older one are scaled by 0.96, and an older dividend multiplies on top
					// of that.
					totalAdjustment *= (1 - adjust);
					if(! adjustments.isEmpty()) {
						nextKey = adjustments.lastKey();
					}
					else {
						// Once the map is empty nextKey keeps the consumed date; the flag stops a
						// following tick with that same date from looking it up again.
						nextAdjustment = true;
					}
				}
			}
			else {
				nextAdjustment = false;
			}
			tick = adjustTick(stock, tick, totalAdjustment);
			result.add(tick);
		}
		// Puts the adjusted copies back in ascending order.
		Collections.reverse(result);
		return result;
	}

	private SortedMap<Date, Double> dividendsAfter(Collection<Dividend> list, Date after) {
		SortedMap<Date,Double> map = new TreeMap<Date, Double>();
		for(Dividend dividend : list) {
			if(dividend.getDateDetachement().after(after)) {
				map.put(dividend.getDateDetachement(), dividend.getAmount());
			}
		}
		return map;
	}

	private SortedMap<Date, Double> computeAdjustmentFactors(Stock stock, Map<Date, Double> dividendMap, List<Tick> ticks) {
		SortedMap<Date, Double> adjustments = new TreeMap<Date, Double>();
		Date[] dividendDates = dividendMap.keySet().toArray(new Date[0]);

		int dividendDateInd = 0;
		// dividendMap is non-empty here, so this is the earliest detachment date, the first one a
		// tick can reach.
		Date dividendDate = dividendMap.keySet().iterator().next();
		for(int tickIndex = 1; tickIndex < ticks.size(); tickIndex++) {
			// The first tick on or after the detachment date marks the boundary, and the factor
			// uses the close of the tick just before it; one dividend is consumed per tick step.
			if(! ticks.get(tickIndex).getDate().before(dividendDate)) {
				Tick tick = ticks.get(tickIndex - 1);
				double adjustment = dividendMap.get(dividendDate) / tick.getClose(); 
				adjustments.put(tick.getDate(), adjustment);
				dividendDateInd++;
				if(dividendDateInd >= dividendDates.length) {
					break;
				}
				else {
					dividendDate = dividendDates[dividendDateInd];
				}
			}
		}

		// A dividend detached after the last tick is applied to that last tick only once the
		// current time has reached its date.
		if(! ticks.isEmpty()) {
			Tick lastTick = ticks.get(ticks.size() - 1);
			dividendDate = null;
			for(Date date : dividendMap.keySet()) {
				if(date.after(lastTick.getDate())) {
					dividendDate = date;
					break;
				}
			}
			if(dividendDate != null) {
				// Adjust with incoming dividend...
				Calendar cal = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
				cal.setTime(new Date());
				if(! cal.getTime().before(dividendDate)) {
					double adjustment = dividendMap.get(dividendDate) / lastTick.getClose(); 
					adjustments.put(lastTick.getDate(), adjustment);
				}
			}
		}
		return adjustments;
	}

	private Tick adjustTick(Stock stock, Tick tick, double adjustment) {
		Tick adjustedTick = new Tick(tick);
		if(adjustment != 1.0) {
			// Each price is rounded with the stock's current price scale after scaling, e.g. close
			// 50 × 0.96 = 48.0 before rounding.
			adjustedTick.setClose(stock.getCurrentEchelle().round(tick.getClose() * adjustment));
			adjustedTick.setLow(stock.getCurrentEchelle().round(tick.getLow() * adjustment));
			adjustedTick.setHigh(stock.getCurrentEchelle().round(tick.getHigh() * adjustment));
			adjustedTick.setOpen(stock.getCurrentEchelle().round(tick.getOpen() * adjustment));
		}
		return adjustedTick;
	}
}
