/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * order book subscriptions.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.MarketDepthListener;

public interface MarketDepthManager extends ResourceManager {

    void subscribe(String symbol, MarketDepthListener listener, MarketDepth.TYPE type);

    void unsubscribe(String symbol, MarketDepthListener listener, MarketDepth.TYPE type);

    void subscribe(String symbol, MarketDepthListener listener, MarketDepthRequest request);

    void unsubscribe(String symbol, MarketDepthListener listener, Long turnAround);

    void subscribeNetOrderSymbols(String symbol, MarketDepthListener listener, NetOrderImbalanceRequest request);

    void unsubscribeNetOrderSymbols(String symbol, MarketDepthListener listener, int turnAround);

    void getDepthInfo(String symbol, MarketDepthListener listener);
}
