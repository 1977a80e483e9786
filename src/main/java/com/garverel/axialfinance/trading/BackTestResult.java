/*
 * Mutable holder for one back-test run: the tested subject and its display label, the stock it ran
 * on, and the trade signals it produced. The setters keep the references they are given.
 */
package com.garverel.axialfinance.trading;

import com.garverel.stocksmanager.model.Stock;

import java.util.List;

public class BackTestResult {

   /**
    * Typed as Object so any tested subject fits; RuleBackTestThread stores its Strategy2 here.
    */
   private Object value;

   private Stock stock;

   private List<TradeSignal> trades;

   private String label;

   public Object getValue() {
      return value;
   }

   public void setValue(Object value) {
      this.value = value;
   }

   public Stock getStock() {
      return stock;
   }

   public void setStock(Stock stock) {
      this.stock = stock;
   }

   public List<TradeSignal> getTrades() {
      return trades;
   }

   public void setTrades(List<TradeSignal> trades) {
      this.trades = trades;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

}
