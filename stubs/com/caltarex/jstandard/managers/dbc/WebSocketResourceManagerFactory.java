/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * creates managers that reach the caltaRex data through a WebSocket server. The protocol is the
 * stand-in's own: each binary message is a Hessian 2 call compressed with raw DEFLATE (as
 * com.garverel.hessian.websocket.HessianCodec writes it). A manager sends DbcService calls (login
 * first) and the server answers with calls on the manager's listener interfaces
 * (ConnectionListener, QuoteListener, MarketDepthListener, HistoricalBarListener,
 * HistoricalTickListener). With a null url the managers connect to ws://host:port/ for each host of
 * their ConnectionSettings in turn, leaving out name patterns such as cm*.caltarex.com.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.managers.TickHistoryManager;

public class WebSocketResourceManagerFactory extends ResourceManagerFactory {

    private final String url;

    public WebSocketResourceManagerFactory(String url) {
        this.url = url;
    }

    public QuoteManager createQuoteManager() {
        return new WebSocketQuoteManager(url);
    }

    public MarketDepthManager createMarketDepthManager() {
        return new WebSocketMarketDepthManager(url);
    }

    public HistoryManager createHistoryManager() {
        return new WebSocketHistoryManager(url);
    }

    public TickHistoryManager createTickHistoryManager() {
        return new WebSocketTickHistoryManager(url);
    }
}
