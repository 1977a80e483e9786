/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the WebSocket connection shared by the stand-in's managers (protocol described in
 * WebSocketResourceManagerFactory).
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.managers.AbstractResourceManager;
import com.garverel.hessian.websocket.HessianCodec;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class WebSocketResourceManager extends AbstractResourceManager {

    protected final Logger log = Logger.getLogger(getClass().getName());

    private final String url;
    private final ResourceStatus status = new ResourceStatus();
    private final HessianCodec codec = new HessianCodec();
    private volatile WebSocket webSocket;
    private volatile boolean closing;

    protected WebSocketResourceManager(String url) {
        this.url = url;
        status.setConnectionState(DbcApiStatus.CLOSED.name());
    }

    /** The object on which the server's calls land. */
    protected abstract WebSocketConnectionListener getClientDelegate();

    void setState(DbcApiStatus state) {
        status.setConnectionState(state.name());
    }

    public ResourceStatus getStatus() {
        return status;
    }

    /**
     * Opens the WebSocket (trying each server in turn) and sends the login; the server's answer
     * reaches the listener as onConnected or onError.
     */
    public void connect(ConnectionSettings settings, ConnectionListener connectionListener) {
        setConnectionListener(connectionListener);
        closing = false;
        WebSocketConnectionListener delegate = getClientDelegate();
        delegate.onConnecting(new DbcConnectionEvent(this, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS));
        Exception failure = null;
        for (URI uri : getServers(settings)) {
            try {
                HttpClient client = HttpClient.newBuilder()
                        .connectTimeout(Duration.ofMillis(settings.getConnectionTimeout())).build();
                webSocket = client.newWebSocketBuilder().buildAsync(uri, new Receiver())
                        .get(settings.getConnectionTimeout(), TimeUnit.MILLISECONDS);
                String program = ResourceConfig.getInstance().getProperty("jstandard.DBC.program");
                send(service -> service.login(settings.getUser(), settings.getPassword(), program));
                return;
            } catch (Exception e) {
                log.log(Level.FINE, "Serveur caltaRex injoignable : " + uri, e);
                failure = e;
            }
        }
        int code = DbcCodes.DBCAPI_ERROR.UNKNOWN.getCode();
        String message = "Aucun serveur caltaRex joignable : " + settings.getHost();
        delegate.onError(new ConnectionEvent(this, StatusEnum.TYPE.ERROR, code, message, null,
                new ConnectionException(code, message, failure)));
    }

    public void disconnect() {
        closing = true;
        WebSocketConnectionListener delegate = getClientDelegate();
        delegate.onDisconnecting(new DbcConnectionEvent(this, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS));
        WebSocket ws = webSocket;
        webSocket = null;
        if (ws != null) {
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "").orTimeout(5, TimeUnit.SECONDS).exceptionally(t -> null).join();
            ws.abort();
        }
        delegate.onDisconnected(new DbcConnectionEvent(this, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS));
    }

    /** Sends one call to the server; dropped with a warning when the manager is not connected. */
    protected synchronized void send(Consumer<DbcService> call) {
        WebSocket ws = webSocket;
        if (ws == null) {
            log.warning("Requête caltaRex ignorée : le manager n'est pas connecté");
            return;
        }
        byte[] body = codec.createRequestBody(DbcService.class, call);
        ws.sendBinary(ByteBuffer.wrap(body), true).join();
    }

    private List<URI> getServers(ConnectionSettings settings) {
        List<URI> servers = new ArrayList<URI>();
        if (url != null) {
            servers.add(URI.create(url.replaceFirst("^http", "ws")));
        } else {
            for (String host : settings.getHost().split("\\|")) {
                host = host.trim();
                // a name pattern such as cm*.caltarex.com stands for the vendor's pool; it is no server to connect to
                if (host.isEmpty() || host.contains("*")) continue;
                servers.add(URI.create("ws://" + (host.contains(":") ? host : host + ":" + ConnectionSettings.DEFAULT_PORT) + "/"));
            }
        }
        return servers;
    }

    private class Receiver implements WebSocket.Listener {

        private final ByteArrayOutputStream message = new ByteArrayOutputStream();

        public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
            byte[] part = new byte[data.remaining()];
            data.get(part);
            message.write(part, 0, part.length);
            if (last) {
                byte[] body = message.toByteArray();
                message.reset();
                try {
                    WebSocketConnectionListener delegate = getClientDelegate();
                    codec.createResponseBody(body, delegate.getClass(), delegate);
                } catch (Exception e) {
                    log.log(Level.WARNING, "Message caltaRex illisible", e);
                }
            }
            ws.request(1);
            return null;
        }

        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            lost("Connexion fermée par le serveur caltaRex (" + statusCode + " " + reason + ")", null);
            return null;
        }

        public void onError(WebSocket ws, Throwable error) {
            lost("Connexion au serveur caltaRex perdue", error);
        }

        private void lost(String message, Throwable error) {
            if (closing) return;
            webSocket = null;
            int code = DbcCodes.DBCAPI_ERROR.UNKNOWN.getCode();
            getClientDelegate().onDisconnected(new ConnectionEvent(WebSocketResourceManager.this, StatusEnum.TYPE.ERROR,
                    code, message, null, error == null ? null : new ConnectionException(code, message, error)));
        }
    }
}
