/*
 * Wraps a caltaRex QuoteManager and forwards each call unchanged to it. Unlike
 * CaltaRexMarketDepthManager, it has no enabled switch. Its purpose is to be a
 * CaltaRexCompositeConnectionListener, so connect(settings) can register the wrapper itself as the
 * delegate's connection listener. CaltaRexSession builds it around the factory's quote manager.
 * CaltaRexReplaySession builds it around a ReplayQuoteManager instead, so subscriptions made
 * through the session are served from an archive file without any other code changing.
 */
package com.garverel.streaming.caltarex;

import com.garverel.caltarex.CaltaRexCompositeConnectionListener;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.QuoteManager;

/**
 * Wrappe le QuoteManager caltaRex.
 *
 */
class CaltaRexQuoteManager extends CaltaRexCompositeConnectionListener implements QuoteManager {

    /** Manager implémentant la connexion caltaRex */
    private QuoteManager delegate;

    /**
     * The delegate is used as given; the wrapper keeps no other state besides what it inherits as
     * a connection listener.
     */
    public CaltaRexQuoteManager(QuoteManager delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void subscribe(String symbol, QuoteListener quoteListener) {
        delegate.subscribe(symbol, quoteListener);
    }

    @Override
    public void unsubscribe(String symbol, QuoteListener quoteListener) {
        delegate.unsubscribe(symbol, quoteListener);
    }

    @Override
    public void subscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest) {
        delegate.subscribeChain(symbol, quoteListener, quoteRequest);
    }

    @Override
    public void unsubscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest) {
        delegate.unsubscribeChain(symbol, quoteListener, quoteRequest);
    }

    @Override
    public void request(String symbol, QuoteRequestListener quoteLookupListener, QuoteRequest quoteRequest) {
        delegate.request(symbol, quoteLookupListener, quoteRequest);
    }

    @Override
    public void request(String[] symbols, QuoteRequestListener quoteLookupListener, QuoteRequest quoteRequest) {
        delegate.request(symbols, quoteLookupListener, quoteRequest);
    }

    @Override
    public void requestStockOptionRoots(String symbol, StockOptionRootsListener stockOptionRootsListener) {
        delegate.requestStockOptionRoots(symbol, stockOptionRootsListener);
    }

    @Override
    public void requestOptionMonths(String symbol, OptionMonthsListener listener, QuoteRequest request) {
        delegate.requestOptionMonths(symbol, listener, request);
    }

    @Override
    public void keyLookup(String symbol, LOOKUPTYPE lookuptype, QuoteKeyListener quoteKeyListener) {
        delegate.keyLookup(symbol, lookuptype, quoteKeyListener);
    }

    /**
     * Registers this wrapper as the listener. CaltaRexSessionManager adds its logging and waiting
     * listeners to the wrapper before calling this, so they are in place when connection events
     * start.
     */
    public void connect(ConnectionSettings connectionSettings) throws ResourceManagerException {
        delegate.connect(connectionSettings, this);
    }

    @Override
    public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
        delegate.connect(connectionSettings, connectionListener);
    }

    @Override
    public void disconnect() throws ResourceManagerException {
        // Exceptions are passed on; CaltaRexSession.disconnect catches and logs them.
        delegate.disconnect();
    }

    @Override
    public ResourceStatus getStatus() {
        // Reports the delegate's own status.
        return delegate.getStatus();
    }
}
