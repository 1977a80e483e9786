/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * receives the answer of a daily bar request.
 */
package com.caltarex.jstandard.event;

public interface HistoricalBarListener {

    void onResponse(HistoricalBarEvent event);

    void onRequested(SymbolEvent event);

    void onRequested(StatusEvent event);

    void onComplete(SymbolEvent event);

    void onComplete(StatusEvent event);

    void onError(SymbolEvent event);

    void onError(StatusEvent event);
}
