/*
 * Snapshot of an order-related state: an int code plus the time and the bid, ask, high, low and
 * last prices seen with it. Predicates group the codes: 0 and 1 are pending, 2 and 3 active, 10 to
 * 21 execution states, and within those the partial and filled sets overlap at 20 and 21. A new
 * instance has code 0 and therefore starts pending. Codes 4 to 9, and any other value outside
 * these constants, satisfy none of the instance predicates.
 */
package com.garverel.broker.order;

import java.util.Date;

public class OrderState2 {
    public static final int STATE_CODE_0 = 0;
    public static final int STATE_CODE_1 = 1;
    public static final int STATE_CODE_2 = 2;
    public static final int STATE_CODE_3 = 3;
    public static final int STATE_CODE_10 = 10;
    public static final int STATE_CODE_11 = 11;
    public static final int STATE_CODE_12 = 12;
    public static final int STATE_CODE_13 = 13;
    public static final int STATE_CODE_14 = 14;
    public static final int STATE_CODE_15 = 15;
    public static final int STATE_CODE_16 = 16;
    public static final int STATE_CODE_17 = 17;
    public static final int STATE_CODE_18 = 18;
    public static final int STATE_CODE_19 = 19;
    public static final int STATE_CODE_20 = 20;
    public static final int STATE_CODE_21 = 21;

    private int code;
    private Date time;
    private double bid;
    private double ask;
    private double high;
    private double low;
    private double lastPrice;

    public OrderState2() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public double getBid() {
        return bid;
    }

    public void setBid(double bid) {
        this.bid = bid;
    }

    public double getAsk() {
        return ask;
    }

    public void setAsk(double ask) {
        this.ask = ask;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public boolean isPending() {
        return code == STATE_CODE_0 || code == STATE_CODE_1;
    }

    public boolean isActive() {
        return code == STATE_CODE_2 || code == STATE_CODE_3;
    }

    /**
     * Even codes 10 to 20 plus 21; e.g. 14 is partial but not filled, while 20 and 21 are both
     * partial and filled.
     */
    public boolean isPartial() {
        return code == STATE_CODE_10 || code == STATE_CODE_12 ||
                code == STATE_CODE_14 || code == STATE_CODE_16 ||
                code == STATE_CODE_18 || code == STATE_CODE_20 ||
                code == STATE_CODE_21;
    }

    public boolean isExecutionState() {
        return code == STATE_CODE_10 || code == STATE_CODE_11 ||
                code == STATE_CODE_12 || code == STATE_CODE_13 ||
                code == STATE_CODE_14 || code == STATE_CODE_15 ||
                code == STATE_CODE_16 || code == STATE_CODE_17 ||
                code == STATE_CODE_18 || code == STATE_CODE_19 ||
                code == STATE_CODE_20 || code == STATE_CODE_21;
    }

    /**
     * Covers the same codes as isValidCode: 2, 3 and 10 to 21.
     */
    public boolean isTracked() {
        return isActive() || isExecutionState();
    }

    /**
     * Odd codes 11 to 19 plus 20 and 21, so between 10 and 19 partial and filled codes alternate.
     */
    public boolean isFilledState() {
        return code == STATE_CODE_11 || code == STATE_CODE_13 ||
                code == STATE_CODE_15 || code == STATE_CODE_17 ||
                code == STATE_CODE_19 || code == STATE_CODE_20 ||
                code == STATE_CODE_21;
    }

    /**
     * Pending codes 0 and 1 are rejected, so the code of a freshly constructed state is not valid.
     */
    public static boolean isValidCode(int code) {
        return code == STATE_CODE_2 || code == STATE_CODE_3 ||
                code == STATE_CODE_10 || code == STATE_CODE_11 ||
                code == STATE_CODE_12 || code == STATE_CODE_13 ||
                code == STATE_CODE_14 || code == STATE_CODE_15 ||
                code == STATE_CODE_16 || code == STATE_CODE_17 ||
                code == STATE_CODE_18 || code == STATE_CODE_19 ||
                code == STATE_CODE_20 || code == STATE_CODE_21;
    }
}
