/*
 * Plain data record for one trade signal: the stock, date, bar index, status, label, tick,
 * quantity, price and stop loss, all set through setters with no checks. SignalStatus lists the
 * states a signal can take. BacktestSignalThread fills only status (as TOP), stock and tick, and
 * leaves the other fields at their defaults.
 */
package com.garverel.axialfinance.trading;

import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

public class TradeSignal {
    private Stock stock;
    private Date date;
    private int index;
    private SignalStatus status;
    private String label;
    private Tick tick;
    /**
     * Starts at 0; nothing here applies DEFAULT_QUANTITY, so a caller that wants it must set it
     * explicitly.
     */
    private int quantity;
    private double price;
    private double stopLoss;
    public static int SIDE_LONG = 1;
    public static int SIDE_SHORT = 2;
    /** Quantité d'un signal qui n'en précise pas. */
    public static int DEFAULT_QUANTITY = 1;

    public enum SignalStatus {
        TOP, FIXED, ORDER, STOP, INVALID, CANCELLED, PRE_FIXED
    }

    public static String SIGNAL_CODE_A = "3BG";
    public static String SIGNAL_CODE_B = "DMI_MM";

    public Stock getStock() {
        return this.stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public SignalStatus getStatus() {
        return this.status;
    }

    public void setStatus(SignalStatus state) {
        this.status = state;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Tick getTick() {
        return this.tick;
    }

    public void setTick(Tick tick) {
        this.tick = tick;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return this.price;
    }

    /**
     * The argument becomes the signal's price as given.
     */
    public void setPrice(double limit) {
        this.price = limit;
    }

    public double getStopLoss() {
        return this.stopLoss;
    }

    public void setStopLoss(double stopLoss) {
        this.stopLoss = stopLoss;
    }
}
