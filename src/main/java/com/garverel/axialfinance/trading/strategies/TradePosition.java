package com.garverel.axialfinance.trading.strategies;

import com.garverel.broker.order.OrderState2;

import java.util.Date;

/**
 * One row of a backtest's positions list: one order of a position, with the data of the position
 * it belongs to. The order's values are read as the backtest stores them in its OrderState2: the
 * code is the order type, bid the quantity, ask the price, low the fees, high the amount and the
 * last price the profit.
 */
public class TradePosition {

    /** Position number. */
    private int quantity;
    /** Direction of the position. */
    private int rank;
    private Date startDate;
    private Date endDate;
    /**
     * Stays null until setQuote is called.
     */
    private OrderState2 quote;
    /** First order of its position. */
    private boolean paused;
    /** Last order of its position. */
    private boolean locked;

    /**
     * This is the position number, not an order quantity; the order's quantity is read by getOpen.
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * This is the direction of the position, not a ranking.
     */
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setQuote(OrderState2 quote) {
        this.quote = quote;
    }

    /**
     * A position with a single order can be both first and last, so paused and locked may both be
     * true.
     */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Date of the order. */
    public Date getQuoteDate() {
        // Every order getter reads quote, so each one throws NullPointerException before setQuote
        // has been called.
        return quote.getTime();
    }

    /** Type code of the order (see OrderState2). */
    public int getVolume() {
        return quote.getCode();
    }

    /** Quantity of the order. */
    public double getOpen() {
        return quote.getBid();
    }

    /** Price of the order. */
    public double getHigh() {
        return quote.getAsk();
    }

    /** Fees of the order. */
    public double getClose() {
        return quote.getLow();
    }

    /** Amount of the order. */
    public double getAverage() {
        return quote.getHigh();
    }

    /** Profit of the order. */
    public double getLow() {
        return quote.getLastPrice();
    }
}
