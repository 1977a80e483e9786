/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * receives the state changes of a push session.
 */
package com.is_teledata.mdg.push;

public interface StateCallback {

    void callback(PushSession pushSession, SessionState sessionState);
}
