/*
 * Sends a heartbeat on a Qpid connection every 20 seconds while it is open, starting as soon as
 * the open event arrives and stopping on the close event.
 */
package com.garverel.streaming.qpid;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.qpid.transport.Connection;
import org.apache.qpid.transport.ConnectionHeartbeat;
import org.apache.qpid.transport.Option;

/**
 * Implentation de l'ecouteur des evenements de connexion. Celui-ci a pour
 * responsability d'effectuer un envoi regulier au serveur.
 * 
 */
class KeepAliveConnectionListener extends AbstractConnectionListener {
    
    /**
     * Null while no keep-alive runs; the null checks make repeated opened calls start a single
     * timer and let a later open start a new one after a close.
     */
    private Timer timer;
    
    @Override
    public void opened(final Connection connection) {
        // Demarre le keep alive
        if(this.timer == null) {
            this.log.info("D\u00e9marrage du keep alive sur la connexion AMQP " + connection.getConnectionId());
            // Daemon thread, so a running keep-alive does not keep the JVM alive on its own.
            this.timer = new Timer("Qpid KeepAlive Timer " + connection.getConnectionId(), true);
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    connection.getConnectionDelegate().connectionHeartbeat(connection, new ConnectionHeartbeat(new Option[0]));
                }
            }, 0L, 20000L);
        }
    }
    
    @Override
    public void closed(Connection connection) {
        if(this.timer != null) {
            this.log.info("Arr\u00eat du keep alive sur la connexion AMQP " + connection.getConnectionId());
            this.timer.cancel();
            this.timer = null;
        }
    }
    
}
