package com.garverel.quotes.provider.teledata;

import com.garverel.session.SimpleAccountProvider;
import com.garverel.streaming.teledata.TeledataSessionManager;
import com.is_teledata.cache.NoOpCache;
import com.is_teledata.mdg.MDGSession;

import java.io.IOException;

/**
 * <p>Permet de créer un fournisseur d'historique TELEDATA MDG.
 * </p><p>
 * ManagedMDGQuoteProvider peut ouvrir sa propre session TeledataSessionManager à partir d'identifiants.
 * </p><p>
 * Il est également possible de créer une instance de cette classe à partir d'une TeledataSessionManager.
 * </p>
 */
public class ManagedMDGQuoteProvider extends MDGQuoteProvider {

    /**
     * Supplies sessions instead of the one passed to the parent, which here is always null.
     */
    private TeledataSessionManager sessionManager;
 
    public ManagedMDGQuoteProvider(String customerId, String login, String password) throws IOException {
        // The parent is built with a null session, so the shared lock map gets a null key;
        // getQuotes locks on that key.
        super(null);
        sessionManager = new TeledataSessionManager();
        sessionManager.setAccountProvider(new SimpleAccountProvider(customerId + ":" + login, password));
        sessionManager.open();
    }

    public ManagedMDGQuoteProvider(TeledataSessionManager sessionManager) {
        super(null);
        this.sessionManager = sessionManager;
    }

    /**
     * synchronized: serialises session access within this instance; the object cache is disabled
     * on every call.
     */
    @Override
    protected synchronized MDGSession getSession() throws IOException { // IMPORTANT: la session MDG ne supporte pas les accès concurrents
        MDGSession session = sessionManager.getSession();
        session.setMDGObjectCache(new NoOpCache());
        return session;
    }
}
