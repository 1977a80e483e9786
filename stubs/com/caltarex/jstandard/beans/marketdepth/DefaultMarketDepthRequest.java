/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a market depth request for one symbol, identified by its turnaround number.
 */
package com.caltarex.jstandard.beans.marketdepth;

public class DefaultMarketDepthRequest implements MarketDepthRequest {

    private final String symbol;
    private final long turnAround;
    private final int source;
    private final int type;

    public DefaultMarketDepthRequest(String symbol, long turnAround, int source, int type) {
        this.symbol = symbol;
        this.turnAround = turnAround;
        this.source = source;
        this.type = type;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getTurnAround() {
        return turnAround;
    }

    public int getSource() {
        return source;
    }

    public int getType() {
        return type;
    }
}
