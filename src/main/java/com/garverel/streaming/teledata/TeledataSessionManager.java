/*
 * Manages one Teledata MDGSession through the SessionManager base class, sharing its session and
 * open fields. open(userName, password) builds the session through createSession, which subclasses
 * may override. An account written as application:user gets a push session by login, retried on
 * timeouts, while any other account gets a plain MDGSession. getSession renews an expired session
 * by closing it and calling open() again, and close releases it. As a StateCallback, the manager
 * only logs push session state changes.
 */
package com.garverel.streaming.teledata;

import com.garverel.session.SessionManager;
import com.is_teledata.cache.NoOpCache;
import com.is_teledata.mdg.MDGConfig;
import com.is_teledata.mdg.MDGConfigException;
import com.is_teledata.mdg.MDGSession;
import com.is_teledata.mdg.push.PushConfig;
import com.is_teledata.mdg.push.PushSession;
import com.is_teledata.mdg.push.SessionState;
import com.is_teledata.mdg.push.StateCallback;
import com.is_teledata.property.HashPropertyGetter;
import com.is_teledata.property.ImmutableValueContainer;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;

/**
 * Gestionnaire de session Teledata autonome avec gestion de l'ouverture, de la fermeture
 * et renouvelement de la session (en cas d'expiration).
 * <p>
 * Si le compte est fourni au format application:utilisateur, une session push est ouverte
 * par login pour cette application et cet utilisateur.
 * </p>
 */
public class TeledataSessionManager extends SessionManager<MDGSession> implements StateCallback {
    /**
     * Total number of push login attempts on timeout, not extra retries: with 3, login is tried at
     * most three times, and 0 or 1 means a single attempt.
     */
    private int retries = 3;
    /**
     * Pause between timed-out attempts in seconds, since it is multiplied by 1000 for
     * Thread.sleep; 0 retries at once.
     */
    private int retryDelay = 0;

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void open(String userName, String password) throws IOException {
        try {
            // On a configuration error the assignment and the open flag below are skipped, and the
            // error is rethrown as an IOException.
            this.session = createSession(userName, password);
            open = true;
            log.info("Ouverture de la session Teledata (" + getSessionId() + ")  validité: " + new Date(session.getExpiresTime()));
        } catch (MDGConfigException e) {
            throw new IOException("Ouverture de la session Teledata impossible : " + e.getMessage(), e);
        }
    }

    protected MDGSession createSession(String userName, String password) throws MDGConfigException {
        MDGSession session;
        // For example "app:user" gives application app and user user; any colon-separated parts
        // after the second are ignored.
        if (userName.contains(":")) {
            String[] elements = userName.split(":");

            HashPropertyGetter params = new HashPropertyGetter("params");
            params.put("PUSH_SERVER_DELAY", "500");
            params.put("ENABLE_USE_CACHES", "false");
            params.put("XID_HOST", "xid.factsetdigitalsolutions.com");

            PushConfig config = PushConfig.getPushConfig(new ImmutableValueContainer(null, params, PushConfig.getPushConfig()));
            session = open(config, elements[0], elements[1], password, retries, retryDelay);

            PushSession pushSession = (PushSession) session;
            // Subscribing makes callback log every state change of this push session.
            pushSession.subscribeState(this);
        } else {
            // The second argument is the user name prefixed with "is".
            session = MDGSession.getInstance(MDGConfig.getMDGConfig(), userName, "is" + userName, password);
        }
        return session;
    }

    @Override
    public void close() {
        // With no session the call does nothing, so close may be called more than once.
        if (session != null) {
            log.info("Fermeture de la session Teledata (" + getSessionId() + ")");
            session.close();
            open = false;
            session = null;
        }
    }

    /**
     * Needs a current session. An XID other than "0" wins, so XID 123 gives "XID:123"; otherwise
     * the id is AUTH_ID_NAME:AUTH_ID_VALUE.
     */
    private String getSessionId() {
        MDGConfig config = session.getConfig();
        String xid = config.getString("XID");
        String id = config.getString("AUTH_ID_NAME") + ":" + config.getString("AUTH_ID_VALUE");
        return xid != null && !"0".equals(xid) ? "XID:" + xid : id;
    }

    @Override
    public synchronized MDGSession getSession() {
        // Expiry is checked only here, on access, and the method is synchronized so concurrent
        // callers cannot both renew. A failed renewal is only logged, and the caller gets whatever
        // session remains after close.
        if (session != null && System.currentTimeMillis() > session.getExpiresTime()) {
            log.info("Le session Teledata (" + getSessionId() + ") a expiré, renouvellement de la session...");
            close();
            try {
                open();
            } catch (IOException e) {
                log.log(Level.WARNING, "Impossible de renouveler la session Teledata", e);
            }
        }
        return session;
    }

    @Override
    public void callback(PushSession pushSession, SessionState sessionState) {
        log.info("Changement d'état de la session push Teledata : " + sessionState.getStatusString());
    }

    private PushSession open(PushConfig config, String application, String userName, String password, int retries, int retryDelay) throws MDGConfigException {
        boolean retry = true;
        int retryCount = 1;
        PushSession session = null;
        while (retry) {
            try {
                session = PushSession.getUserPushInstanceByLogin(config, application, userName, password);
                // Each new push session gets a no-op object cache, in line with ENABLE_USE_CACHES
                // set to false.
                session.setMDGObjectCache(new NoOpCache());
                retry = false;
            } catch (MDGConfigException e) {
                if (isTimeout(e)) {
                    // retryCount starts at 1 and is compared before incrementing. With retries 3,
                    // the first two timeouts sleep and log attempts 2 and 3, and the third timeout
                    // rethrows.
                    if (retryCount++ < retries) {
                        log.info("Nouvelle tentative d'ouverture de la session push... (" + retryCount + ")");
                        try {
                            Thread.sleep(retryDelay * 1000);
                        } catch (InterruptedException ex) {
                            // An interrupted pause is only printed, and the loop goes on to the
                            // next attempt.
                            ex.printStackTrace();
                        }
                    } else {
                        log.warning("Impossible d'ouvrir la session push après " + retries + " tentatives");
                        throw e;
                    }
                } else {
                    // Errors other than timeouts are never retried.
                    throw e;
                }
            }
        }
        return session;
    }

    private boolean isTimeout(MDGConfigException e) {
        // Matching is case-insensitive, and an exception without a message never counts as a
        // timeout.
        return e.getMessage() != null && e.getMessage().toLowerCase().contains("timeout");
    }
}
