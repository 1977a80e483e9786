/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the connection states of a manager (ResourceStatus holds their names).
 */
package com.caltarex.jstandard.managers.dbc;

public enum DbcApiStatus {
    CLOSED,
    TRYCONNECT,
    CONNECTED
}
