/*
 * Carries the best ask and best bid of a security, each as price, volume and time, and names QUOTE
 * as its topic through the getTopic override.
 */
package com.garverel.streaming.qpid;

import java.util.Date;

/**
 * Meilleure offre et meilleure demande d'une valeur (topic QUOTE).
 */
public class QuoteMessage extends StreamingMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Both prices start as NaN rather than 0, so an unset side reads as unknown. Test them with
     * Double.isNaN, since NaN == NaN is false. Volumes start at 0 and times at null.
     */
    private double askPrice = Double.NaN;
    private long askVolume;
    private Date askTime;
    private double bidPrice = Double.NaN;
    private long bidVolume;
    private Date bidTime;

    @Override
    protected String getTopic() {
        return "QUOTE";
    }

    public double getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
    }

    public long getAskVolume() {
        return askVolume;
    }

    public void setAskVolume(long askVolume) {
        this.askVolume = askVolume;
    }

    public Date getAskTime() {
        return askTime;
    }

    public void setAskTime(Date askTime) {
        this.askTime = askTime;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public long getBidVolume() {
        return bidVolume;
    }

    public void setBidVolume(long bidVolume) {
        this.bidVolume = bidVolume;
    }

    public Date getBidTime() {
        return bidTime;
    }

    public void setBidTime(Date bidTime) {
        this.bidTime = bidTime;
    }
}
