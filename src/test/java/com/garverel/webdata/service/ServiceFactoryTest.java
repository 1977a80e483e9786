package com.garverel.webdata.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caucho.hessian.server.HessianSkeleton;
import com.garverel.webaxial.model.Abonnement;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The program's side of the subscription web service, against a Hessian endpoint that the test
 * serves on this machine.
 */
class ServiceFactoryTest {

    private static final long DAY = 24L * 3600 * 1000;

    private HttpServer server;
    private String previousRoot;

    /** Answers one client's subscriptions; any other code is refused. */
    static class Subscriptions implements AbonnementService {
        @Override
        public Abonnement[] getAbonnements(String login) {
            if (!"C42".equals(login)) {
                throw new LicenceException("client inconnu " + login);
            }
            Abonnement expired = new Abonnement("ABC_FR", null, null, new Date(System.currentTimeMillis() - DAY));
            Abonnement live = new Abonnement("IDT_RT_EURONEXT_SM_L1", "user", "secret", new Date(System.currentTimeMillis() + DAY));
            Abonnement stopped = new Abonnement("DBD", null, null, null);
            stopped.setActif(false);
            return new Abonnement[] {expired, live, stopped};
        }

        @Override
        public Abonnement getAbonnement(String login, String produit) {
            return null;
        }
    }

    @BeforeEach
    void startServer() throws Exception {
        HessianSkeleton skeleton = new HessianSkeleton(new Subscriptions(), AbonnementService.class);
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/services/AbonnementService", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                skeleton.invoke(exchange.getRequestBody(), body);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
            exchange.sendResponseHeaders(200, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
        server.start();
        previousRoot = ServiceFactory.getInstance().getRemotingRoot();
        ServiceFactory.getInstance().setRemotingRoot("http://localhost:" + server.getAddress().getPort() + "/services");
    }

    @AfterEach
    void stopServer() {
        ServiceFactory.getInstance().setRemotingRoot(previousRoot);
        server.stop(0);
    }

    @Test
    void subscriptionsComeBackAsTheModelWithTheirValidity() {
        AbonnementService service = ServiceFactory.getInstance().create(AbonnementService.class);
        Abonnement[] abonnements = service.getAbonnements("C42");

        assertEquals(3, abonnements.length);
        assertEquals("ABC_FR", abonnements[0].getType());
        assertFalse(abonnements[0].isValide(), "past its end date");
        assertEquals("IDT_RT_EURONEXT_SM_L1", abonnements[1].getType());
        assertEquals("user", abonnements[1].getUsername());
        assertEquals("secret", abonnements[1].getPassword());
        assertTrue(abonnements[1].isValide());
        assertFalse(abonnements[2].isValide(), "inactive, even without an end date");
    }

    @Test
    void anUnknownClientIsRefusedWithTheServicesException() {
        AbonnementService service = ServiceFactory.getInstance().create(AbonnementService.class);
        assertThrows(LicenceException.class, () -> service.getAbonnements("nobody"));
    }
}
