/*
 * No-op base for Qpid connection listeners, so subclasses override only the callbacks they need;
 * the logger is named after the runtime subclass because getClass() runs on the concrete instance.
 */
package com.garverel.streaming.qpid;

import java.util.logging.Logger;

import org.apache.qpid.transport.Connection;
import org.apache.qpid.transport.ConnectionException;
import org.apache.qpid.transport.ConnectionListener;

abstract class AbstractConnectionListener implements ConnectionListener {

    protected Logger log = Logger.getLogger(this.getClass().getName());

    public void opened(Connection connection) {
        // Do nothing
    }

    public void exception(Connection connection, ConnectionException exception) {
        // Do nothing
    }

    public void closed(Connection connection) {
        // Do nothing
    }

}
