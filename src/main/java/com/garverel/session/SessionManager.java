package com.garverel.session;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gère l'ouverture et la fermeture d'une session
 */
public abstract class SessionManager<S> {
    protected S session;
    /**
     * Volatile so isOpen, which is not synchronized, sees the latest value written by open or
     * close on another thread.
     */
    protected volatile boolean open;
    protected AccountProvider accountProvider;
    protected Logger log = Logger.getLogger(getClass().getName());

    public void setAccountProvider(AccountProvider accountProvider) {
        this.accountProvider = accountProvider;
    }

    /**
     * Ouvre la session avec le compte du fournisseur de comptes, si elle n'est pas déjà ouverte
     */
    public synchronized void open() throws IOException {
        // Skipping an open session keeps repeated calls from opening it twice or asking the
        // provider again.
        if (!isOpen()) {
            // The provider must be set before the first open, and must return a non-null account.
            Account account = accountProvider.getAccount();
            open(account.getUsername(), account.getPassword());
        }
    }

    /**
     * Ouvre la session avec les paramètres donnés
     *
     * @param username le nom d'utilisateur
     * @param password le mot de passe
     */
    protected abstract void open(String username, String password) throws IOException;

    /**
     * Ferme la session
     */
    public abstract void close();

    /**
     * Vérifie si la session est ouverte
     *
     * @return si la session est ouverte
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * Obtient la session
     *
     * @return la session
     */
    public synchronized S getSession() {
        if (!isOpen()) {
            // A failed open is only logged, so callers get the current session, possibly null,
            // instead of an exception.
            try {
                open();
            } catch (IOException e) {
                log.log(Level.WARNING, "Impossible d'initialiser la session", e);
            }
        }

        return session;
    }
}
