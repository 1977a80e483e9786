/*
 * Logs the open, error and close events of a Qpid connection with its connection id, at info level
 * for open and close and at warning with the exception's stack trace for errors.
 */
package com.garverel.streaming.qpid;

import java.util.logging.Level;

import org.apache.qpid.transport.Connection;
import org.apache.qpid.transport.ConnectionException;

class LoggingConnectionListener extends AbstractConnectionListener {

    @Override
    public void opened(Connection connection) {
        this.log.info("Connexion AMQP " + connection.getConnectionId() + " ouverte");
    }

    @Override
    public void exception(Connection connection, ConnectionException exception) {
        this.log.log(Level.WARNING, "Une erreur est survenue sur la connexion AMQP " + connection.getConnectionId(), exception);
    }

    @Override
    public void closed(Connection connection) {
        this.log.info("Connexion AMQP " + connection.getConnectionId() + " termin\u00e9e");
    }

}
