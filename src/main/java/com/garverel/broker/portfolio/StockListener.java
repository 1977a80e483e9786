/*
 * Callback receiving an updated stock together with its source.
 */
package com.garverel.broker.portfolio;

import com.garverel.stocksmanager.model.Stock;

public interface StockListener {

	void onStockUpdate(Object source, Stock stock);

}
