/*
 * Logs the lifecycle and errors of a Qpid session by session name, at info for open, resume and
 * close and at warning with the exception for errors.
 */
package com.garverel.streaming.qpid;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.qpid.transport.MessageTransfer;
import org.apache.qpid.transport.Session;
import org.apache.qpid.transport.SessionException;
import org.apache.qpid.transport.SessionListener;

/**
 * Implementation de l'ecouteur des evenements de session. Celui-ci se contente
 * d'effectuer des logs.
 * 
 */
class LoggingSessionListener implements SessionListener {

    private Logger log = Logger.getLogger(this.getClass().getName());

    @Override
    public void opened(Session session) {
        this.log.info("Session AMQP " + session.getName() + " opened");
    }

    @Override
    public void resumed(Session session) {
        this.log.info("Session AMQP " + session.getName() + " resumed");
    }

    /**
     * Transfers are ignored here; in QpidStreaming.open this listener sits beside a
     * MessageListener in a composite, and that listener receives the same transfer.
     */
    @Override
    public void message(Session ssn, MessageTransfer xfr) {
        // Le traitement des messages est configuré ailleurs
    }

    @Override
    public void exception(Session session, SessionException exception) {
        this.log.log(Level.WARNING, "Erreur sur la session AMQP " + session.getName(), exception);
    }

    @Override
    public void closed(Session session) {
        this.log.info("Session AMQP " + session.getName() + " closed");
    }

}
