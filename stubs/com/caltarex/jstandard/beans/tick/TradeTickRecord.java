/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the value of a trade tick record.
 */
package com.caltarex.jstandard.beans.tick;

import java.io.Serializable;

public class TradeTickRecord implements Serializable {

    private Double price;
    private long volume;

    public TradeTickRecord(Double price, long volume) {
        this.price = price;
        this.volume = volume;
    }

    public Double getPrice() {
        return price;
    }

    public long getVolume() {
        return volume;
    }
}
