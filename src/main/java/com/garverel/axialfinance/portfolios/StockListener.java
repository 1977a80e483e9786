/*
 * Declares two callbacks, one for a stock added and one for a stock removed, each receiving the
 * PortfolioOperation passed as its origin.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.stocksmanager.model.Stock;

public interface StockListener {
  void onStockAdded(Stock stock, PortfolioOperation origin);

  void onStockRemoved(Stock stock, PortfolioOperation origin);
}
