/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the calls a manager sends to the server over the stand-in's WebSocket protocol (see
 * WebSocketResourceManagerFactory). The server answers with calls on the manager's listener
 * interfaces.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;

public interface DbcService {

    /** Answered with onConnected, or onError carrying a ConnectionException with the refusal code. */
    void login(String user, String password, String program);

    void subscribe(String symbol);

    void unsubscribe(String symbol);

    void subscribeMarketDepth(String symbol, long turnAround, int source, int type);

    void unsubscribeMarketDepth(String symbol, long turnAround);

    void subscribeNetOrderImbalance(String symbol);

    void unsubscribeNetOrderImbalance(String symbol);

    void getDepthInfo(String symbol);

    void requestHistory(String symbol, HistoricalBarRequest request);

    void requestTickHistory(String symbol, HistoricalTickRequest request);
}
