/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * creates the managers. The vendor's native transport (a proprietary protocol on port 2189) is not
 * rebuilt: the default factory's managers speak the stand-in's WebSocket protocol (see
 * WebSocketResourceManagerFactory) to the hosts of their ConnectionSettings.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.dbc.WebSocketResourceManagerFactory;

public abstract class ResourceManagerFactory {

    public static ResourceManagerFactory getFactory() throws ResourceManagerException {
        return new WebSocketResourceManagerFactory(null);
    }

    public abstract QuoteManager createQuoteManager();

    public abstract MarketDepthManager createMarketDepthManager();

    public abstract HistoryManager createHistoryManager();

    public abstract TickHistoryManager createTickHistoryManager();
}
