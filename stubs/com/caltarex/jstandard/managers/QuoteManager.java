/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * real-time quote subscriptions.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StockOptionRootsListener;

public interface QuoteManager extends ResourceManager {

    void subscribe(String symbol, QuoteListener quoteListener);

    void unsubscribe(String symbol, QuoteListener quoteListener);

    void subscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest);

    void unsubscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest);

    void request(String symbol, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest);

    void request(String[] symbols, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest);

    void requestStockOptionRoots(String symbol, StockOptionRootsListener stockOptionRootsListener);

    void requestOptionMonths(String symbol, OptionMonthsListener optionMonthsListener, QuoteRequest quoteRequest);

    void keyLookup(String symbol, LOOKUPTYPE lookuptype, QuoteKeyListener quoteKeyListener);
}
