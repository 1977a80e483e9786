/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * intraday bar and tick history over the stand-in's WebSocket protocol; each answer goes to the
 * listener of its request (by turnaround number).
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.TickHistoryManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebSocketTickHistoryManager extends WebSocketResourceManager implements TickHistoryManager {

    private final Map<Long, HistoricalTickListener> pending = new ConcurrentHashMap<Long, HistoricalTickListener>();
    private final Delegate delegate = new Delegate();

    public WebSocketTickHistoryManager(String url) {
        super(url);
    }

    public class Delegate extends WebSocketConnectionListener implements HistoricalTickListener {

        public Delegate() {
            super(WebSocketTickHistoryManager.this);
        }

        private HistoricalTickListener of(Long turnAround, boolean last) {
            if (turnAround == null) return null;
            return last ? pending.remove(turnAround) : pending.get(turnAround);
        }

        public void onIntradayResponse(HistoricalTickEvent<HistoricalBar> event) {
            HistoricalTickListener l = of(event.getTurnAround(), false);
            if (l != null) l.onIntradayResponse(event);
        }

        public void onTickRecordResponse(HistoricalTickEvent<HistoricalTickRecord> event) {
            HistoricalTickListener l = of(event.getTurnAround(), false);
            if (l != null) l.onTickRecordResponse(event);
        }

        public void onTickRecordCIDResponse(HistoricalTickEvent<HistoricalTickRecordCID> event) {
            HistoricalTickListener l = of(event.getTurnAround(), false);
            if (l != null) l.onTickRecordCIDResponse(event);
        }

        public void onRequested(SymbolEvent event) {
            HistoricalTickListener l = of(event.getTurnAround(), false);
            if (l != null) l.onRequested(event);
        }

        public void onRequested(StatusEvent event) {
            HistoricalTickListener l = of(event.getTurnAround(), false);
            if (l != null) l.onRequested(event);
        }

        public void onComplete(SymbolEvent event) {
            HistoricalTickListener l = of(event.getTurnAround(), true);
            if (l != null) l.onComplete(event);
        }

        public void onComplete(StatusEvent event) {
            HistoricalTickListener l = of(event.getTurnAround(), true);
            if (l != null) l.onComplete(event);
        }

        public void onError(SymbolEvent event) {
            HistoricalTickListener l = of(event.getTurnAround(), true);
            if (l != null) l.onError(event);
        }

        public void onError(StatusEvent event) {
            HistoricalTickListener l = of(event.getTurnAround(), true);
            if (l != null) l.onError(event);
        }
    }

    protected WebSocketConnectionListener getClientDelegate() {
        return delegate;
    }

    public void request(String symbol, HistoricalTickListener listener, HistoricalTickRequest request) {
        pending.put(request.getTurnAround(), listener);
        send(service -> service.requestTickHistory(symbol, request));
    }
}
