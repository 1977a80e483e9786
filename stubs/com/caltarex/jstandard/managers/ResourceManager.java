/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a connection to the caltaRex servers serving one kind of data.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

public interface ResourceManager {

    /** Starts connecting; the outcome is reported to the listener. */
    void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException;

    void disconnect() throws ResourceManagerException;

    ResourceStatus getStatus();
}
