/*
 * Receives generic updates, StockRow results keyed by stock ID, and per-stock progress positions.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.stocksmanager.model.Stock;

import java.util.Map;

public interface AlertListener {

	void onUpdate(Object caller, Object data);

	void onResults(Object caller, Map<Long, StockRow> resultats);

	void onProgress(Object caller, Stock stock, int position);
}
