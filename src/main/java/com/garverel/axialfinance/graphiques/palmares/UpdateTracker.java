/*
 * Records, per stock id, when a stock was last marked as updated and tells whether that moment is
 * less than a given number of milliseconds ago; the map is created on first use.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.stocksmanager.model.Stock;

import java.util.HashMap;
import java.util.Map;

public class UpdateTracker {
	private Map<Long,Long> timestamps;
	
	public void markUpdated(Stock stock) {
		if(timestamps==null) {
			timestamps = new HashMap<>(6);
		}
		timestamps.put(stock.getId(), System.currentTimeMillis());
	}
	
	public boolean isUpdatedWithin(Stock stock, long millis) {
		Long stamp = timestamps!=null ? timestamps.get(stock.getId()) : null;
		return stamp!=null && System.currentTimeMillis()<stamp+millis;
	}
}
