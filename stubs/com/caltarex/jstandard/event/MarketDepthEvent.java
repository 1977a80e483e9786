/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * changes of the order book of one symbol, with the kind of book they apply to.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;

import java.io.Serializable;
import java.util.List;

public class MarketDepthEvent implements Serializable {

    private String symbol;
    private String statusString;
    private List<MarketDepth> marketDepthList;
    private MarketDepth.TYPE newMarketDepthType;

    public MarketDepthEvent(String symbol, String statusString, List<MarketDepth> marketDepthList, MarketDepth.TYPE newMarketDepthType) {
        this.symbol = symbol;
        this.statusString = statusString;
        this.marketDepthList = marketDepthList;
        this.newMarketDepthType = newMarketDepthType;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getStatusString() {
        return statusString;
    }

    public List<MarketDepth> getMarketDepthList() {
        return marketDepthList;
    }

    public MarketDepth.TYPE getNewMarketDepthType() {
        return newMarketDepthType;
    }
}
