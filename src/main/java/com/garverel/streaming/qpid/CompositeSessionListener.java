/*
 * Fans each Qpid session event out to an ordered set of session listeners, so one session can
 * carry both logging and message handling. Listeners are notified in insertion order, and a
 * listener added twice is held once. Every callback walks the set under its lock and isolates each
 * listener, so one that throws is logged and the others are still notified.
 */
package com.garverel.streaming.qpid;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.qpid.transport.MessageTransfer;
import org.apache.qpid.transport.Session;
import org.apache.qpid.transport.SessionException;
import org.apache.qpid.transport.SessionListener;

/**
 * Implementation composite de la classe {@link SessionListener}.
 *
 */
class CompositeSessionListener implements SessionListener {

    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Synchronized wrapper over a LinkedHashSet: add and remove are atomic, but iterating needs
     * the set's own monitor, which every dispatch method below takes, so adds and removes from
     * other threads wait until a dispatch ends.
     */
    private final Set<SessionListener> listeners = Collections.synchronizedSet(new LinkedHashSet<>());

    /**
     * Varargs listeners are registered in argument order, which becomes the notification order.
     */
    public CompositeSessionListener(SessionListener... listeners) {
        // Enregistre tous les listeners
        for (SessionListener listener : listeners) {
            addListener(listener);
        }
    }

    /**
     * Ajoute un listener.
     *
     * @param listener
     */
    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    /**
     * Supprime un listener.
     *
     * @param listener
     */
    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void opened(Session session) {
        // Locking on the wrapper itself is what keeps the iteration consistent with concurrent add
        // and remove calls.
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                try {
                    listener.opened(session);
                } catch (Exception e) {
                    this.log.log(Level.WARNING, "Echec de notification d'un listener de session AMQP", e);
                }
            }
        }
    }

    @Override
    public void resumed(Session session) {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                try {
                    listener.resumed(session);
                } catch (Exception e) {
                    this.log.log(Level.WARNING, "Echec de notification d'un listener de session AMQP", e);
                }
            }
        }
    }

    @Override
    public void message(Session session, MessageTransfer xfr) {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                try {
                    listener.message(session, xfr);
                } catch (Exception e) {
                    this.log.log(Level.WARNING, "Echec de notification d'un listener de session AMQP", e);
                }
            }
        }
    }

    @Override
    public void exception(Session session, SessionException exception) {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                try {
                    listener.exception(session, exception);
                } catch (Exception e) {
                    this.log.log(Level.WARNING, "Echec de notification d'un listener de session AMQP", e);
                }
            }
        }
    }

    @Override
    public void closed(Session session) {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                try {
                    listener.closed(session);
                } catch (Exception e) {
                    this.log.log(Level.WARNING, "Echec de notification d'un listener de session AMQP", e);
                }
            }
        }
    }

}
