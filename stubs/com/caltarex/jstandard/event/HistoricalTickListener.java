/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * receives the answer of a tick history request.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;

public interface HistoricalTickListener {

    void onIntradayResponse(HistoricalTickEvent<HistoricalBar> event);

    void onTickRecordResponse(HistoricalTickEvent<HistoricalTickRecord> event);

    void onTickRecordCIDResponse(HistoricalTickEvent<HistoricalTickRecordCID> event);

    void onRequested(SymbolEvent event);

    void onRequested(StatusEvent event);

    void onComplete(SymbolEvent event);

    void onComplete(StatusEvent event);

    void onError(SymbolEvent event);

    void onError(StatusEvent event);
}
