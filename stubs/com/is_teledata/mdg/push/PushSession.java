/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * a session with the push server (PUSH_URL of its configuration), over a WebSocket of UTF-8 text
 * messages, fields separated by tabs. The client sends "LOGIN" followed by key=value credentials
 * (APPLICATION, USER, PASSWORD, or AUTH_ID_NAME, AUTH_ID_VALUE, XID), then "SUBSCRIBE<TAB>request"
 * and "UNSUBSCRIBE<TAB>request". The server sends "STATE<TAB>code<TAB>text" (code 2: open; any
 * other code in answer to LOGIN refuses it) and "DATA<TAB>request" followed by one line per update
 * event: "type<TAB>row<TAB>attribute=value<TAB>...".
 */
package com.is_teledata.mdg.push;

import com.is_teledata.mdg.MDGConfigException;
import com.is_teledata.mdg.MDGSession;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a WebSocket to PUSH_URL, sends LOGIN and waits up to 30 s for the first STATE answer; a
 * code other than 2, a timeout or another failure ends in MDGConfigException. A path is sent as
 * SUBSCRIBE only for its first subscription, and as UNSUBSCRIBE when its last one goes, which also
 * drops its table. Each DATA line updates one row of that path's table, adding empty rows up to it
 * and removing any attribute whose value is empty; each subscription with a callback then gets a
 * copy of the table. A connection lost while open reports code 0 to the state callbacks.
 */
public class PushSession extends MDGSession {

    private static final Logger log = Logger.getLogger(PushSession.class.getName());

    private final Map<String, List<Subscription>> subscriptions = new ConcurrentHashMap<String, List<Subscription>>();
    private final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<String, List<Map<String, String>>>();
    private final List<StateCallback> stateCallbacks = new CopyOnWriteArrayList<StateCallback>();
    private final CompletableFuture<SessionState> login = new CompletableFuture<SessionState>();
    private volatile SessionState state = new SessionState(0, "CONNECTING");
    private volatile WebSocket webSocket;

    private PushSession(PushConfig config, String authorization) {
        super(config, authorization);
    }

    public static PushSession getUserPushInstanceByLogin(PushConfig config, String application, String user, String password) throws MDGConfigException {
        String credentials = application + ":" + user + ":" + password;
        PushSession session = new PushSession(config, "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        session.open("APPLICATION=" + application + "\tUSER=" + user + "\tPASSWORD=" + password);
        return session;
    }

    public static PushSession getUserPushInstanceByZID(PushConfig config) throws MDGConfigException {
        PushSession session = new PushSession(config, config.getString("AUTH_ID_NAME") + " " + config.getString("AUTH_ID_VALUE"));
        session.open("AUTH_ID_NAME=" + config.getString("AUTH_ID_NAME") + "\tAUTH_ID_VALUE=" + config.getString("AUTH_ID_VALUE")
                + "\tXID=" + config.getString("XID"));
        return session;
    }

    private void open(String credentials) throws MDGConfigException {
        String url = getConfig().getString("PUSH_URL");
        if (url == null) {
            throw new MDGConfigException("PUSH_URL n'est pas configuré");
        }
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
            webSocket = client.newWebSocketBuilder().buildAsync(URI.create(url), new Receiver()).get(30, TimeUnit.SECONDS);
            send("LOGIN\t" + credentials);
            SessionState answer = login.get(30, TimeUnit.SECONDS);
            if (answer.getStatusCode() != SessionState.OPEN) {
                close();
                throw new MDGConfigException("Connexion refusée : " + answer.getStatusString());
            }
        } catch (TimeoutException e) {
            close();
            throw new MDGConfigException("Connection timeout : " + url, e);
        } catch (MDGConfigException e) {
            throw e;
        } catch (Exception e) {
            close();
            throw new MDGConfigException("Connexion impossible au serveur push " + url + " : " + e, e);
        }
    }

    public SessionState getState() {
        return state;
    }

    public void subscribeState(StateCallback callback) {
        stateCallbacks.add(callback);
    }

    public void subscribe(Subscription[] subscriptions) {
        for (Subscription s : subscriptions) {
            String path = s.getRequest().getPath();
            List<Subscription> list = this.subscriptions.computeIfAbsent(path, k -> new CopyOnWriteArrayList<Subscription>());
            list.add(s);
            if (list.size() == 1) send("SUBSCRIBE\t" + path);
        }
    }

    public void unsubscribe(Subscription[] subscriptions) {
        for (Subscription s : subscriptions) {
            String path = s.getRequest().getPath();
            List<Subscription> list = this.subscriptions.get(path);
            if (list != null && list.remove(s) && list.isEmpty()) {
                this.subscriptions.remove(path);
                tables.remove(path);
                send("UNSUBSCRIBE\t" + path);
            }
        }
    }

    @Override
    public void close() {
        super.close();
        WebSocket ws = webSocket;
        webSocket = null;
        if (ws != null) {
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "").orTimeout(5, TimeUnit.SECONDS).exceptionally(t -> null).join();
            ws.abort();
        }
        setState(new SessionState(0, "CLOSED"));
    }

    private synchronized void send(String message) {
        WebSocket ws = webSocket;
        if (ws == null) {
            log.warning("Message push ignoré, session fermée : " + message);
            return;
        }
        ws.sendText(message, true).join();
    }

    private void setState(SessionState state) {
        this.state = state;
        for (StateCallback callback : stateCallbacks) callback.callback(this, state);
    }

    private void received(String message) {
        String[] lines = message.split("\n");
        String[] head = lines[0].split("\t", -1);
        if ("STATE".equals(head[0])) {
            SessionState newState = new SessionState(Integer.parseInt(head[1]), head.length > 2 ? head[2] : "");
            login.complete(newState);
            setState(newState);
        } else if ("DATA".equals(head[0])) {
            String path = head[1];
            List<Subscription> list = subscriptions.get(path);
            if (list == null) return;
            List<Map<String, String>> table = tables.computeIfAbsent(path, k -> new ArrayList<Map<String, String>>());
            UpdateEvent[] events = new UpdateEvent[lines.length - 1];
            PushObject object;
            synchronized (table) {
                for (int i = 1; i < lines.length; i++) {
                    String[] fields = lines[i].split("\t", -1);
                    int row = Integer.parseInt(fields[1]);
                    while (table.size() <= row) table.add(new LinkedHashMap<String, String>());
                    String[] names = new String[fields.length - 2];
                    for (int f = 2; f < fields.length; f++) {
                        int eq = fields[f].indexOf('=');
                        names[f - 2] = fields[f].substring(0, eq);
                        String value = fields[f].substring(eq + 1);
                        if (value.isEmpty()) table.get(row).remove(names[f - 2]);
                        else table.get(row).put(names[f - 2], value);
                    }
                    events[i - 1] = new UpdateEvent(Integer.parseInt(fields[0]), row, names);
                }
                object = new PushObject(list.get(0).getRequest(), table, events);
            }
            for (Subscription s : list) {
                if (s.getCallback() != null) s.getCallback().callback(object, s);
            }
        }
    }

    private class Receiver implements WebSocket.Listener {

        private final StringBuilder message = new StringBuilder();

        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            message.append(data);
            if (last) {
                String text = message.toString();
                message.setLength(0);
                try {
                    received(text);
                } catch (RuntimeException e) {
                    log.log(Level.WARNING, "Message push illisible : " + text, e);
                }
            }
            ws.request(1);
            return null;
        }

        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            lost("CLOSED " + statusCode + " " + reason);
            return null;
        }

        public void onError(WebSocket ws, Throwable error) {
            lost("ERROR " + error);
        }

        private void lost(String why) {
            login.complete(new SessionState(0, why));
            if (webSocket != null) {
                webSocket = null;
                setState(new SessionState(0, why));
            }
        }
    }
}
