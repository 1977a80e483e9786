/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * real-time quotes over the stand-in's WebSocket protocol; updates are handed to the listeners of
 * their symbol.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.QuoteManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class WebSocketQuoteManager extends WebSocketResourceManager implements QuoteManager {

    private final Map<String, Set<QuoteListener>> listeners = new ConcurrentHashMap<String, Set<QuoteListener>>();
    private final Delegate delegate = new Delegate();

    public WebSocketQuoteManager(String url) {
        super(url);
    }

    public class Delegate extends WebSocketConnectionListener implements QuoteListener {

        public Delegate() {
            super(WebSocketQuoteManager.this);
        }

        private Set<QuoteListener> of(String symbol) {
            Set<QuoteListener> set = symbol == null ? null : listeners.get(symbol);
            return set != null ? set : Set.of();
        }

        public void onUpdate(QuoteEvent event) {
            for (QuoteListener l : of(event.getSymbol())) l.onUpdate(event);
        }

        public void onAdded(SymbolEvent event) {
            for (QuoteListener l : of(event.getSymbol())) l.onAdded(event);
        }

        public void onDeleted(SymbolEvent event) {
            for (QuoteListener l : of(event.getSymbol())) l.onDeleted(event);
        }

        public void onError(SymbolEvent event) {
            for (QuoteListener l : of(event.getSymbol())) l.onError(event);
        }

        public void onError(StatusEvent event) {
            for (Set<QuoteListener> set : listeners.values()) {
                for (QuoteListener l : set) l.onError(event);
            }
        }
    }

    protected WebSocketConnectionListener getClientDelegate() {
        return delegate;
    }

    public void subscribe(String symbol, QuoteListener quoteListener) {
        Set<QuoteListener> set = listeners.computeIfAbsent(symbol, k -> new CopyOnWriteArraySet<QuoteListener>());
        if (set.add(quoteListener) && set.size() == 1) {
            send(service -> service.subscribe(symbol));
        }
    }

    public void unsubscribe(String symbol, QuoteListener quoteListener) {
        Set<QuoteListener> set = listeners.get(symbol);
        if (set != null && set.remove(quoteListener) && set.isEmpty()) {
            listeners.remove(symbol);
            send(service -> service.unsubscribe(symbol));
        }
    }

    /* Chains, quote requests, option roots and months and key lookups are not served by the
       stand-in: their listener types carry no callback to deliver an answer to. */

    public void subscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest) {
        log.warning("Chaîne caltaRex non servie : " + symbol);
    }

    public void unsubscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest) {
        log.warning("Chaîne caltaRex non servie : " + symbol);
    }

    public void request(String symbol, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) {
        log.warning("Requête caltaRex non servie : " + symbol);
    }

    public void request(String[] symbols, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) {
        log.warning("Requête caltaRex non servie : " + String.join(",", symbols));
    }

    public void requestStockOptionRoots(String symbol, StockOptionRootsListener stockOptionRootsListener) {
        log.warning("Requête caltaRex non servie : " + symbol);
    }

    public void requestOptionMonths(String symbol, OptionMonthsListener optionMonthsListener, QuoteRequest quoteRequest) {
        log.warning("Requête caltaRex non servie : " + symbol);
    }

    public void keyLookup(String symbol, LOOKUPTYPE lookuptype, QuoteKeyListener quoteKeyListener) {
        log.warning("Requête caltaRex non servie : " + symbol);
    }
}
