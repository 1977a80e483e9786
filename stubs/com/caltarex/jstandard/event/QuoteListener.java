/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * receives the quote updates of subscribed symbols.
 */
package com.caltarex.jstandard.event;

public interface QuoteListener {

    void onUpdate(QuoteEvent event);

    void onAdded(SymbolEvent event);

    void onDeleted(SymbolEvent event);

    void onError(SymbolEvent event);

    void onError(StatusEvent event);
}
