/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a price with its exchange time in seconds (0 when unknown).
 */
package com.caltarex.jstandard.beans.quote;

import java.io.Serializable;

public class CidPriceFieldData implements Serializable {

    private final Double value;
    private final int exchangeTime;

    public CidPriceFieldData(Double value, int exchangeTime) {
        this.value = value;
        this.exchangeTime = exchangeTime;
    }

    public Double getValue() {
        return value;
    }

    public int getExchangeTime() {
        return exchangeTime;
    }
}
