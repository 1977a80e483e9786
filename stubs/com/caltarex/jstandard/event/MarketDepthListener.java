/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * receives the order book changes of subscribed symbols.
 */
package com.caltarex.jstandard.event;

public interface MarketDepthListener {

    void onUpdate(MarketDepthEvent event);

    void onError(MarketDepthEvent event);

    void onInfo(MarketDepthInfoEvent event);

    void onError(MarketDepthInfoEvent event);

    void onUpdate(NetOrderImbalanceEvent event);

    void onError(NetOrderImbalanceEvent event);

    void onAdded(SymbolEvent event);

    void onDeleted(SymbolEvent event);

    void onError(StatusEvent event);
}
