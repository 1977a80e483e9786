/*
 * Mutable holder for an index span (from, to) and a value band (low, high); nothing enforces any
 * ordering between the bounds, and every field starts at zero.
 */
package com.garverel.axialfinance.trading;

public class Range {
    private int from;
    private int to;
    private double low;
    private double high;

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return this.to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public double getLow() {
        return this.low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getHigh() {
        return this.high;
    }

    public void setHigh(double high) {
        this.high = high;
    }
}
