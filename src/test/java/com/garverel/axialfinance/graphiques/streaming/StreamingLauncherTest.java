package com.garverel.axialfinance.graphiques.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.managers.dbc.DbcCodes;
import com.caltarex.jstandard.managers.dbc.DbcConnectionEvent;
import com.caltarex.jstandard.managers.dbc.DbcService;
import com.caltarex.jstandard.managers.dbc.WebSocketResourceManagerFactory;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.hessian.websocket.HessianCodec;
import com.garverel.session.SessionManager;
import com.garverel.streaming.WebSocketTestServer;
import com.garverel.streaming.caltarex.CaltaRexSessionManager;
import com.garverel.webaxial.model.Abonnement;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 22 and 23: the launcher opens the session of each valid feed subscription with the
 * subscription's credentials, leaves out the expired ones, and closes every session.
 */
class StreamingLauncherTest {

    private final List<String> logins = new CopyOnWriteArrayList<>();
    private WebSocketTestServer server;

    @BeforeEach
    void startServer() throws Exception {
        // the controller of the Expert edition (conf.properties' version)
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        HessianCodec codec = new HessianCodec();
        server = new WebSocketTestServer((client, message) -> {
            DbcService feed = (DbcService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DbcService.class}, (p, m, args) -> {
                if ("login".equals(m.getName())) {
                    logins.add(args[0] + "/" + args[1]);
                    WebSocketTestServer.send(client, codec.createRequestBody(ConnectionListener.class,
                            l -> l.onConnected(new DbcConnectionEvent(null, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, "localhost"))));
                }
                return null;
            });
            try {
                codec.createResponseBody((byte[]) message, DbcService.class, feed);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        CaltaRexAPI.setResourceManagerFactory(new WebSocketResourceManagerFactory(server.getUrl()));
        SessionManagerRegistry.getInstance().register("CALTAREX", new CaltaRexSessionManager());
    }

    @AfterEach
    void stopServer() {
        CaltaRexAPI.setResourceManagerFactory(null);
        server.close();
    }

    @Test
    void opensTheSessionsOfValidSubscriptionsWithTheirCredentials() {
        StreamingLauncher launcher = new StreamingLauncher(new WorkspaceManager());
        Abonnement expired = new Abonnement("IDT_RT_EURONEXT", "old", "old", new Date(System.currentTimeMillis() - 86_400_000L));
        Abonnement idt = new Abonnement("IDT_RT_EURONEXT", "client", "secret", null);
        Abonnement unknown = new Abonnement("VOLAT", "x", "y", null);

        List<SessionManager> sessions = launcher.createSessions(List.of(expired, idt, unknown));

        assertEquals(1, sessions.size());
        assertTrue(launcher.anyOpen(sessions));
        // the quote and the market depth connections both log in with the subscription's account
        assertEquals(List.of("client/secret", "client/secret"), logins);

        launcher.closeSessions();
        assertFalse(launcher.anyOpen(sessions));
    }
}
