/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * base of the object on which the server's calls to a manager land: it keeps the manager's
 * connection state and hands each connection event on to the manager's connection listener.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.managers.AbstractResourceManager;
import com.caltarex.jstandard.managers.ResourceManager;

public class WebSocketConnectionListener implements ConnectionListener {

    private final ResourceManager owner;

    public WebSocketConnectionListener(ResourceManager owner) {
        this.owner = owner;
    }

    private ConnectionListener target(DbcApiStatus state) {
        if (owner instanceof WebSocketResourceManager && state != null) {
            ((WebSocketResourceManager) owner).setState(state);
        }
        return owner instanceof AbstractResourceManager ? ((AbstractResourceManager) owner).getConnectionListener() : null;
    }

    public void onConnecting(ConnectionEvent event) {
        ConnectionListener l = target(DbcApiStatus.TRYCONNECT);
        if (l != null) l.onConnecting(event);
    }

    public void onConnected(ConnectionEvent event) {
        ConnectionListener l = target(DbcApiStatus.CONNECTED);
        if (l != null) l.onConnected(event);
    }

    public void onDisconnecting(ConnectionEvent event) {
        ConnectionListener l = target(null);
        if (l != null) l.onDisconnecting(event);
    }

    public void onDisconnected(ConnectionEvent event) {
        ConnectionListener l = target(DbcApiStatus.CLOSED);
        if (l != null) l.onDisconnected(event);
    }

    public void onError(ConnectionEvent event) {
        ConnectionListener l = target(DbcApiStatus.CLOSED);
        if (l != null) l.onError(event);
    }
}
