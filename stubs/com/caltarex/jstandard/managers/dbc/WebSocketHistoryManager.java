/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * daily bar history over the stand-in's WebSocket protocol; each answer goes to the listener of
 * its request (by turnaround number).
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.HistoryManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebSocketHistoryManager extends WebSocketResourceManager implements HistoryManager {

    private final Map<Long, HistoricalBarListener> pending = new ConcurrentHashMap<Long, HistoricalBarListener>();
    private final Delegate delegate = new Delegate();

    public WebSocketHistoryManager(String url) {
        super(url);
    }

    public class Delegate extends WebSocketConnectionListener implements HistoricalBarListener {

        public Delegate() {
            super(WebSocketHistoryManager.this);
        }

        private HistoricalBarListener of(StatusEvent event, boolean last) {
            Long key = event.getTurnAround();
            if (key == null) return null;
            return last ? pending.remove(key) : pending.get(key);
        }

        public void onResponse(HistoricalBarEvent event) {
            HistoricalBarListener l = event.getTurnAround() == null ? null : pending.get(event.getTurnAround());
            if (l != null) l.onResponse(event);
        }

        public void onRequested(SymbolEvent event) {
            HistoricalBarListener l = of(event, false);
            if (l != null) l.onRequested(event);
        }

        public void onRequested(StatusEvent event) {
            HistoricalBarListener l = of(event, false);
            if (l != null) l.onRequested(event);
        }

        public void onComplete(SymbolEvent event) {
            HistoricalBarListener l = of(event, true);
            if (l != null) l.onComplete(event);
        }

        public void onComplete(StatusEvent event) {
            HistoricalBarListener l = of(event, true);
            if (l != null) l.onComplete(event);
        }

        public void onError(SymbolEvent event) {
            HistoricalBarListener l = of(event, true);
            if (l != null) l.onError(event);
        }

        public void onError(StatusEvent event) {
            HistoricalBarListener l = of(event, true);
            if (l != null) l.onError(event);
        }
    }

    protected WebSocketConnectionListener getClientDelegate() {
        return delegate;
    }

    public void request(String symbol, HistoricalBarListener listener, HistoricalBarRequest request) {
        pending.put(request.getTurnAround(), listener);
        send(service -> service.requestHistory(symbol, request));
    }
}
