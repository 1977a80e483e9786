package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.stocksmanager.model.Stock;

/**
* to get notified when a stock touchs one of its level
*/
public interface StockLevelListener {
	/**
	 * source identifies the object that detected the level.
	 */
	public void onStockLevel(Stock stock, ResSup level, Object source);
}
