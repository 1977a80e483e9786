/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * intraday bar and tick history requests.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.HistoricalTickListener;

public interface TickHistoryManager extends ResourceManager {

    void request(String symbol, HistoricalTickListener listener, HistoricalTickRequest request);
}
