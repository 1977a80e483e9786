/*
 * Singleton registry of session managers by name, from which SubscriptionCompositeStreaming
 * fetches the managers for the streamings it builds. A name not yet registered yields null.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManagerRegistry {

    private static SessionManagerRegistry instance = new SessionManagerRegistry();

    private Map<String, SessionManager> sessionManagers = new HashMap<>();

    public static SessionManagerRegistry getInstance() {
        return instance;
    }

    /**
     * A second registration under the same name replaces the first.
     */
    public void register(String name , SessionManager sessionManager) {
        sessionManagers.put(name , sessionManager);
    }

    public SessionManager get(String name ) {
        return sessionManagers.get(name);
    }

    /**
     * Returns a new list in no defined order; changing it does not affect the registry.
     */
    public List<SessionManager> getAllSessionManagers() {
        return new ArrayList<>(sessionManagers.values());
    }
}
