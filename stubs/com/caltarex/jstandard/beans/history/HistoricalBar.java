/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * one bar of a history response.
 */
package com.caltarex.jstandard.beans.history;

import java.io.Serializable;
import java.util.Date;

public class HistoricalBar implements Serializable {

    private Date date;
    private Double open;
    private Double high;
    private Double low;
    private Double close;
    private Double settlementPrice;
    private Long volume;

    public HistoricalBar(Date date, Double open, Double high, Double low, Double close, Double settlementPrice, Long volume) {
        this.date = date;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.settlementPrice = settlementPrice;
        this.volume = volume;
    }

    public Date getDate() {
        return date;
    }

    public Double getOpen() {
        return open;
    }

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }

    public Double getClose() {
        return close;
    }

    /** Null when the instrument has no settlement price. */
    public Double getSettlementPrice() {
        return settlementPrice;
    }

    public Long getVolume() {
        return volume;
    }
}
