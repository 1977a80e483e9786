/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * base of the managers; keeps the connection listener given to connect.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.event.ConnectionListener;

public abstract class AbstractResourceManager implements ResourceManager {

    private volatile ConnectionListener connectionListener;

    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    protected void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }
}
