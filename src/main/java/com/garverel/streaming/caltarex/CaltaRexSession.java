/*
 * Holds the two caltaRex channels of one streaming connection: a quote manager and a market depth
 * manager. Both are built in the constructor from the shared ResourceManagerFactory. Subclasses
 * may replace or disable them afterwards, as CaltaRexReplaySession does. disconnect closes the
 * quote channel first and then the market depth channel. Each step catches and logs its own
 * failure, so an error on the first channel never stops the second from being disconnected.
 */
package com.garverel.streaming.caltarex;

import com.garverel.caltarex.CaltaRexAPI;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Session caltaRex : statut de connexion au flux caltaRex.
 * 
 *
 */
public class CaltaRexSession {

    protected Logger log = Logger.getLogger(getClass().getName());

    /** Canal n°1 de subscriptions (quotes) */
    protected CaltaRexQuoteManager quoteManager;

    /** Canal n°2 de subscriptions (carnets d'ordres) */
    protected CaltaRexMarketDepthManager marketDepthManager;

    public CaltaRexSession() throws ResourceManagerException {
        super();

        ResourceManagerFactory factory = CaltaRexAPI.getResourceManagerFactory();
        // The factory may throw ResourceManagerException, which aborts the constructor before any
        // manager is connected.
        quoteManager = new CaltaRexQuoteManager(factory.createQuoteManager());
        marketDepthManager = new CaltaRexMarketDepthManager(factory.createMarketDepthManager());
    }

    public CaltaRexQuoteManager getQuoteManager() {
        return quoteManager;
    }

    public CaltaRexMarketDepthManager getMarketDepthManager() {
        return marketDepthManager;
    }

    public void disconnect() {
        disconnect(quoteManager);
        disconnect(marketDepthManager);
    }

    private void disconnect(ResourceManager manager) {
        try {
            // A disabled CaltaRexMarketDepthManager returns here without reaching its delegate.
            manager.disconnect();
        } catch (Exception e) {
            log.log(Level.WARNING, "Impossible de déconnecter le manager caltaRex", e);
        }
    }

}
