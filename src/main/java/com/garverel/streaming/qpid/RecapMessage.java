/*
 * Mutable carrier for one value's session summary. It is filled through setters and read through
 * getters, and adds nothing beyond the sentinel defaults of its fields and the topic name it
 * reports.
 */
package com.garverel.streaming.qpid;

import java.util.Date;

/**
 * Récapitulatif de la séance d'une valeur (topic RECAP, aussi réponse du service recap-service).
 * Un prix absent vaut NaN, un volume ou un montant absent une valeur négative.
 */
public class RecapMessage extends StreamingMessage {

    /**
     * Fixed at 1 for every revision of the fields below.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Prices start at NaN, so a test for absence must use Double.isNaN. A comparison such as
     * previousClose == Double.NaN is false even for an unset field.
     */
    private double previousClose = Double.NaN;
    private double open = Double.NaN;
    private double high = Double.NaN;
    private double low = Double.NaN;
    private double last = Double.NaN;
    /**
     * Null until setLastTime is called; unlike the numeric fields it has no sentinel value.
     */
    private Date lastTime;
    /**
     * Volumes start at -1, so presence is tested with lastVolume >= 0. This keeps a real volume of
     * zero apart from an unset one.
     */
    private long lastVolume = -1;
    private long cumulativeVolume = -1;
    /**
     * A double with the same negative sentinel as the volumes, not NaN. Callers test todayMoney >=
     * 0, because Double.isNaN would report an unset amount as present.
     */
    private double todayMoney = -1;
    private double ask = Double.NaN;
    private double bid = Double.NaN;

    @Override
    protected String getTopic() {
        // The same constant topic for every instance, whatever its fields hold.
        return "RECAP";
    }

    public double getPreviousClose() {
        return previousClose;
    }

    public void setPreviousClose(double previousClose) {
        this.previousClose = previousClose;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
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

    public double getLast() {
        return last;
    }

    public void setLast(double last) {
        this.last = last;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastVolume() {
        return lastVolume;
    }

    public void setLastVolume(long lastVolume) {
        this.lastVolume = lastVolume;
    }

    public long getCumulativeVolume() {
        return cumulativeVolume;
    }

    public void setCumulativeVolume(long cumulativeVolume) {
        this.cumulativeVolume = cumulativeVolume;
    }

    public double getTodayMoney() {
        return todayMoney;
    }

    public void setTodayMoney(double todayMoney) {
        this.todayMoney = todayMoney;
    }

    public double getAsk() {
        return ask;
    }

    public void setAsk(double ask) {
        this.ask = ask;
    }

    public double getBid() {
        return bid;
    }

    public void setBid(double bid) {
        this.bid = bid;
    }
}
