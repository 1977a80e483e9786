/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * order books over the stand-in's WebSocket protocol; events are handed to the listeners of their
 * symbol.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.MarketDepthInfoEvent;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.NetOrderImbalanceEvent;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.MarketDepthManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class WebSocketMarketDepthManager extends WebSocketResourceManager implements MarketDepthManager {

    private final Map<String, Set<MarketDepthListener>> listeners = new ConcurrentHashMap<String, Set<MarketDepthListener>>();
    private final Delegate delegate = new Delegate();

    public WebSocketMarketDepthManager(String url) {
        super(url);
    }

    public class Delegate extends WebSocketConnectionListener implements MarketDepthListener {

        public Delegate() {
            super(WebSocketMarketDepthManager.this);
        }

        private Set<MarketDepthListener> of(String symbol) {
            Set<MarketDepthListener> set = symbol == null ? null : listeners.get(symbol);
            return set != null ? set : Set.of();
        }

        private Set<MarketDepthListener> all() {
            Set<MarketDepthListener> all = new HashSet<MarketDepthListener>();
            for (Set<MarketDepthListener> set : listeners.values()) all.addAll(set);
            return all;
        }

        public void onUpdate(MarketDepthEvent event) {
            for (MarketDepthListener l : of(event.getSymbol())) l.onUpdate(event);
        }

        public void onError(MarketDepthEvent event) {
            for (MarketDepthListener l : of(event.getSymbol())) l.onError(event);
        }

        public void onInfo(MarketDepthInfoEvent event) {
            for (MarketDepthListener l : of(event.getSymbol())) l.onInfo(event);
        }

        public void onError(MarketDepthInfoEvent event) {
            for (MarketDepthListener l : of(event.getSymbol())) l.onError(event);
        }

        public void onUpdate(NetOrderImbalanceEvent event) {
            for (MarketDepthListener l : all()) l.onUpdate(event);
        }

        public void onError(NetOrderImbalanceEvent event) {
            for (MarketDepthListener l : all()) l.onError(event);
        }

        public void onAdded(SymbolEvent event) {
            for (MarketDepthListener l : of(event.getSymbol())) l.onAdded(event);
        }

        public void onDeleted(SymbolEvent event) {
            for (MarketDepthListener l : of(event.getSymbol())) l.onDeleted(event);
        }

        public void onError(StatusEvent event) {
            for (MarketDepthListener l : all()) l.onError(event);
        }
    }

    protected WebSocketConnectionListener getClientDelegate() {
        return delegate;
    }

    private void add(String symbol, MarketDepthListener listener) {
        listeners.computeIfAbsent(symbol, k -> new CopyOnWriteArraySet<MarketDepthListener>()).add(listener);
    }

    private void remove(String symbol, MarketDepthListener listener) {
        Set<MarketDepthListener> set = listeners.get(symbol);
        if (set != null && set.remove(listener) && set.isEmpty()) listeners.remove(symbol);
    }

    public void subscribe(String symbol, MarketDepthListener listener, MarketDepth.TYPE type) {
        add(symbol, listener);
        send(service -> service.subscribeMarketDepth(symbol, 0L, MarketDepthRequest.eDEPTH_SOURCE.DEFAULT.getCode(), type.ordinal()));
    }

    public void unsubscribe(String symbol, MarketDepthListener listener, MarketDepth.TYPE type) {
        remove(symbol, listener);
        send(service -> service.unsubscribeMarketDepth(symbol, 0L));
    }

    public void subscribe(String symbol, MarketDepthListener listener, MarketDepthRequest request) {
        add(symbol, listener);
        send(service -> service.subscribeMarketDepth(symbol, request.getTurnAround(), request.getSource(), request.getType()));
    }

    public void unsubscribe(String symbol, MarketDepthListener listener, Long turnAround) {
        remove(symbol, listener);
        send(service -> service.unsubscribeMarketDepth(symbol, turnAround));
    }

    public void subscribeNetOrderSymbols(String symbol, MarketDepthListener listener, NetOrderImbalanceRequest request) {
        add(symbol, listener);
        send(service -> service.subscribeNetOrderImbalance(symbol));
    }

    public void unsubscribeNetOrderSymbols(String symbol, MarketDepthListener listener, int turnAround) {
        remove(symbol, listener);
        send(service -> service.unsubscribeNetOrderImbalance(symbol));
    }

    public void getDepthInfo(String symbol, MarketDepthListener listener) {
        add(symbol, listener);
        send(service -> service.getDepthInfo(symbol));
    }
}
