/*
 * Callback interface notified with a Stock when one is selected.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.stocksmanager.model.Stock;

public interface StockListener {

    void onStockSelected(Stock stock);

}
