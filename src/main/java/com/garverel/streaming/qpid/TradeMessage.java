/*
 * Mutable carrier for one trade: its time, price and volume, set and read through plain accessors
 * and reported under the constant TRADE topic.
 */
package com.garverel.streaming.qpid;

import java.util.Date;

/**
 * Une transaction sur une valeur (topic TRADE).
 */
public class TradeMessage extends StreamingMessage {

    private static final long serialVersionUID = 1L;

    /**
     * There is no sentinel here: an unset date is null, and an unset price or volume reads as 0.
     */
    private Date date;
    private double price;
    private long volume;

    @Override
    protected String getTopic() {
        return "TRADE";
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }
}
