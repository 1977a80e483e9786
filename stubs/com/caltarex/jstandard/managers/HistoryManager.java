/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * daily bar history requests.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.HistoricalBarListener;

public interface HistoryManager extends ResourceManager {

    void request(String symbol, HistoricalBarListener listener, HistoricalBarRequest request);
}
