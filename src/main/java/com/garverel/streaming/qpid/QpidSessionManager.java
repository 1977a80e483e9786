/*
 * Opens one AMQP connection and session for a user, declares a private exclusive queue and
 * subscribes to it with unlimited credit, then exposes that session and queue name to the
 * streaming layer. open must succeed before the session or queue name are of use, and close ends
 * the session and then the connection. The open flag, session and log used here are inherited from
 * SessionManager.
 */
package com.garverel.streaming.qpid;

import com.garverel.session.SessionManager;

import java.io.IOException;
import java.util.logging.Level;

import org.apache.qpid.transport.Connection;
import org.apache.qpid.transport.MessageAcceptMode;
import org.apache.qpid.transport.MessageAcquireMode;
import org.apache.qpid.transport.MessageCreditUnit;
import org.apache.qpid.transport.Option;
import org.apache.qpid.transport.Session;

/**
 * Gestionnaire de sessions.
 * 
 * 
 */
public class QpidSessionManager extends SessionManager<Session> {

    private Connection connection;
    /**
     * Host and port default to the amqp.host and amqp.port system properties, read once at
     * construction; the setters take effect only if called before open.
     */
    private String hostname = System.getProperty("amqp.host", "streaming.broker.example");
    private int port = Integer.getInteger("amqp.port", 5672);
    private String privateQueue;

    /**
     * Modifie le nom d'hote du serveur de messagerie.
     * 
     * @param hostname
     *            nom d'hote du serveur de messagerie.
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Modifie le port d'ecoute du serveur de messagerie.
     * 
     * @param port
     *            port d'ecoute du serveur de messagerie.
     */
    public void setPort(int port) {
        this.port = port;
    }
    
    /**
     * Retourne le nom de la queue de cet utilisateur.
     * 
     * @return le nom de la queue de cet utilisateur.
     */
    public String getPrivateQueue() {
        return privateQueue;
    }
    
    public void open(String username, String password) throws IOException {
        // Connexion au serveur AMQP
        this.connection = new Connection();
        this.connection.addConnectionListener(new LoggingConnectionListener());
        this.connection.addConnectionListener(new KeepAliveConnectionListener());
        // Both listeners are added before connect, so the opened event both logs and starts the
        // keep-alive.
        this.connection.connect(this.hostname, this.port, "test", username, password, false);

        this.log.info("Connexion établie au serveur AMQP (" + this.hostname + ")");

        try {
            Session session = this.connection.createSession(0);
            this.open = true;
            
            // Queue name is the user name plus the milliseconds elapsed in the current hour, 0 to
            // 3599999: at 7200123 ms since the epoch the name is user-123.
            this.privateQueue = username + "-" + System.currentTimeMillis() % 3600000;

            this.log.info("Session AMQP démarrée (" + session.getName() + "/" + this.privateQueue + ")");

            // Exclusive and auto-delete, so the queue belongs to this session only and the broker
            // removes it once it is no longer in use.
            session.queueDeclare(privateQueue, null, null, Option.EXCLUSIVE, Option.AUTO_DELETE);
            session.exchangeBind(privateQueue, "amq.direct", privateQueue, null);
            session.messageSubscribe(privateQueue, privateQueue, MessageAcceptMode.NONE, MessageAcquireMode.PRE_ACQUIRED, null, 0, null);
            // Credit illimite
            session.messageFlow(privateQueue, MessageCreditUnit.BYTE, -1L);
            // Both byte and message credit are granted because the broker delivers only while each
            // unit has credit left.
            session.messageFlow(privateQueue, MessageCreditUnit.MESSAGE, -1L);
            // Blocks until the broker has completed every command above, so the session is stored
            // below only once fully set up.
            session.sync();

            this.session = session;
        } catch (RuntimeException e) {
            // Ferme la connexion
            try {
                this.connection.close();
            } catch (Exception ce) {
                this.log.log(Level.WARNING, "Erreur à la fermeture de la connexion AMQP", ce);
            }
            // A failed setup leaves the manager closed with no connection, and the original
            // exception reaches the caller.
            this.connection = null;
            this.open = false;
            throw e;
        }
    }

    @Override
    public void close() {
        // Terminne la session
        if (this.session != null) {
            this.log.info("Session AMQP terminée (" + this.session.getName() + "/" + this.privateQueue + ")");
            try {
                // Sync et ferme la session
                this.session.sync();
                this.session.close();
            } catch (Exception e) {
                this.log.log(Level.WARNING, "Erreur à la fermeture de la session AMQP", e);
            } finally {
                this.session = null;
            }
            
            // Ferme la connexion
            try {
                this.connection.close();
            } catch (Exception e) {
                this.log.log(Level.WARNING, "Erreur à la fermeture de la connexion AMQP", e);
            } finally {
                this.connection = null;
                this.open = false;
            }
        }
    }
    
    @Override
    public synchronized Session getSession() {
        return super.getSession();
    }

}
