/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard): the connection state of
 * a manager, as the name of a DbcApiStatus.
 */
package com.caltarex.jstandard.beans;

public class ResourceStatus {

    private volatile String connectionState;

    public String getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }
}
