/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a change of the connection of a manager; an error carries its ConnectionException.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.exception.ConnectionException;

import java.io.Serializable;

public class ConnectionEvent implements Serializable {

    private transient Object source;
    private StatusEnum.TYPE statusType;
    private int statusCode;
    private String statusString;
    private String connectedHost;
    private ConnectionException connectionException;

    public ConnectionEvent(Object source, StatusEnum.TYPE statusType, int statusCode, String statusString,
                           String connectedHost, ConnectionException connectionException) {
        this.source = source;
        this.statusType = statusType;
        this.statusCode = statusCode;
        this.statusString = statusString;
        this.connectedHost = connectedHost;
        this.connectionException = connectionException;
    }

    public Object getSource() {
        return source;
    }

    public StatusEnum.TYPE getStatusType() {
        return statusType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusString() {
        return statusString;
    }

    public String getConnectedHost() {
        return connectedHost;
    }

    public ConnectionException getConnectionException() {
        return connectionException;
    }
}
