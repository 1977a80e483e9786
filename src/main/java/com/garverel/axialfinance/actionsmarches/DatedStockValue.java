/*
 * Mutable holder that pairs a stock with one numeric value taken at a given date. It has no logic
 * beyond getters and setters; stock and date start null and value starts at 0.0.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

public class DatedStockValue {

    // Propriete
    private Stock stock;
    private Date date;
    private double value;

    // Accesseurs
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
    public Stock getStock() { return stock; }
    public void setStock(Stock stock) { this.stock = stock; }

}
