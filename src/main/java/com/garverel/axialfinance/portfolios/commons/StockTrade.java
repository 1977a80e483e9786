package com.garverel.axialfinance.portfolios.commons;

import com.garverel.stocksmanager.model.Stock;

/**
 * Overrides the stock accessors on the parent's stock field.
 */
public class StockTrade extends PortfolioOperation {
  private String situation;


  @Override
  public Stock getStock() {
    return stock;
  }


  @Override
  public void setStock(Stock stock) {
    this.stock = stock;
  }
  /**
   * Text of a total row for the Situation column: liquidation done, or still to liquidate.
   */
  public String getSituation() {
    return situation;
  }


  public void setSituation(String situation) {
    this.situation = situation;
  }

}
