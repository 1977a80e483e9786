package com.garverel.axialfinance.portfolios.commons;

import com.garverel.stocksmanager.model.Stock;

/**
 * Overrides the stock accessors on the parent's stock field.
 */
public class StockTrade extends PortfolioOperation {
  private String label3;


  @Override
  public Stock getStock() {
    return stock;
  }


  @Override
  public void setStock(Stock stock) {
    this.stock = stock;
  }
  /**
   * Reads and writes the field label3.
   */
  public String getLabel2() {
    return label3;
  }


  public void setLabel2(String label3) {
    this.label3 = label3;
  }

}
