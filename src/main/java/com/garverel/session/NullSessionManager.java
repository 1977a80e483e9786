/*
 * Tracks only the open flag: opening and closing log and toggle it without contacting anything,
 * and the inherited session field is never assigned here.
 */
package com.garverel.session;

import java.io.IOException;

/**
 * Gestionnaire de session qui ne fait rien.
 */
public class NullSessionManager extends SessionManager {
    @Override
    public void open() throws IOException {
        // Overrides the provider-based open, so no account provider must be set and credentials
        // are always null.
        open(null, null);
    }

    @Override
    public void open(String username, String password) throws IOException {
        log.fine("Ouverture de la session");
        open = true;
    }

    @Override
    public void close() {
        log.fine("Fermeture de la session");
        open = false;
    }
}
