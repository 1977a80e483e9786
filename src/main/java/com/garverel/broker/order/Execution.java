/*
 * Plain mutable holder for one execution's settled flag, quantity, date, price and count, with no
 * logic beyond its accessors; four int state constants, 0 to 3, are declared alongside but no
 * field here holds them.
 */
package com.garverel.broker.order;

import java.util.Date;

public class Execution {
    private boolean settled;
    private int quantity;
    private Date date;
    private double price;
    private int count;

    public boolean isSettled() {
        return settled;
    }

    public void setSettled(boolean settled) {
        this.settled = settled;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that object show through
     * getDate.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static final int STATE_NEW = 0;
    public static final int STATE_FILLED = 1;
    public static final int STATE_CANCELLED = 2;
    public static final int STATE_REJECTED = 3;
}
