/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * receives the connection events of a manager.
 */
package com.caltarex.jstandard.event;

public interface ConnectionListener {

    void onConnecting(ConnectionEvent event);

    void onConnected(ConnectionEvent event);

    void onDisconnecting(ConnectionEvent event);

    void onDisconnected(ConnectionEvent event);

    void onError(ConnectionEvent event);
}
