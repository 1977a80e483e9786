/*
 * Mutable record of one stock position holding a stock, date, price, quantity and rank. It has
 * plain setters and getters with no validation; the numbers default to zero and the references to
 * null.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

public class StockPosition {
    private Stock stock;
    private Date date;
    private double price;
    private int quantity;
    private int rank;


    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public Date getDate() {
        return date;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getRank() {
        return rank;
    }
}
