/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * information on the order book of one symbol.
 */
package com.caltarex.jstandard.event;

import java.io.Serializable;

public class MarketDepthInfoEvent implements Serializable {

    private String symbol;
    private String statusString;
    private String info;

    public MarketDepthInfoEvent(String symbol, String statusString, String info) {
        this.symbol = symbol;
        this.statusString = statusString;
        this.info = info;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getStatusString() {
        return statusString;
    }

    public String getInfo() {
        return info;
    }
}
