/*
 * Callback given the search text and the stock chosen for it.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.stocksmanager.model.Stock;

public interface SearchSelectionListener {
    public void onStockSelected(String searchedText, Stock selectedStock);
}
