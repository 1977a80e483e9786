/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a price with its size and its exchange time in seconds (0 when unknown).
 */
package com.caltarex.jstandard.beans.quote;

import java.io.Serializable;

public class CidFieldData implements Serializable {

    private final Double value;
    private final int size;
    private final int exchangeTime;

    public CidFieldData(Double value, int size, int exchangeTime) {
        this.value = value;
        this.size = size;
        this.exchangeTime = exchangeTime;
    }

    public Double getValue() {
        return value;
    }

    public int getSize() {
        return size;
    }

    public int getExchangeTime() {
        return exchangeTime;
    }
}
