/*
 * Mutable quote snapshot for one stock: bid, ask and last prices, open, high, low and close
 * values, plus a start and an end date. Every price is 0.0 until set, which looks the same as a
 * real zero price, and the dates stay null.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

public class StockQuote {

    // Propriete
    private Stock stock;
    private double bid;
    private double ask;
    private double last;
    private double open;
    private double high;
    private double low;
    private double close;
    private Date startDate;
    private Date endDate;

    /**
     * This is the only constructor, so each quote is tied to a stock when created, though setStock
     * can still replace it.
     */
    public StockQuote(Stock stock) { this.stock = stock; }

    // Accesseurs
    public Stock getStock() { return stock; }
    public void setStock(Stock stock) { this.stock = stock; }
    public double getBid() { return bid; }
    public void setBid(double bid) { this.bid = bid; }
    public double getAsk() { return ask; }
    public void setAsk(double ask) { this.ask = ask; }
    public void setLast(double last) { this.last = last; }
    public void setOpen(double open) { this.open = open; }
    public void setHigh(double high) { this.high = high; }
    public void setLow(double low) { this.low = low; }
    public void setClose(double close) { this.close = close; }
    public double getLast() { return last; }
    public double getOpen() { return open; }
    public double getHigh() { return high; }
    public double getLow() { return low; }
    public double getClose() { return close; }

    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
}
