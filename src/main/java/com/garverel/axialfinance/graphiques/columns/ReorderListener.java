/*
 * Callback that receives the stock list before and after a reorder.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.stocksmanager.model.Stock;

import java.util.List;

public interface ReorderListener 
{
	void onReorder(List<Stock> before, List<Stock> after);
}
