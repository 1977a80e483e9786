package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.downloads.AbonnementUpdateTask;
import com.garverel.webaxial.model.Abonnement;
import com.garverel.webdata.service.AbonnementService;
import com.garverel.webdata.service.LicenceException;

import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 4, the subscription half: at start-up AbonnementUpdateTask asks the subscription service for
 * the licence's subscriptions and brings the ABONNEMENT table in line, from a service that the test
 * serves on this machine.
 */
class SubscriptionRefreshTest {

    private static final long DAY = 24L * 3600 * 1000;

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;
    private LocalServices services;
    private Abonnement[] served;

    @BeforeEach
    void setUp() throws Exception {
        database = FreshDatabase.open(dataFolder);
        LicenseStore.getInstance().writeKey("C42");
        services = new LocalServices();
        services.serve(AbonnementService.class, new AbonnementService() {
            @Override
            public Abonnement[] getAbonnements(String login) {
                if (!"C42".equals(login)) {
                    throw new LicenceException("client inconnu " + login);
                }
                return served;
            }

            @Override
            public Abonnement getAbonnement(String login, String produit) {
                return null;
            }
        });
    }

    @AfterEach
    void tearDown() {
        services.close();
        database.shutdown();
    }

    @Test
    void theServersSubscriptionsReplaceTheStoredOnesWithTheirDerivedFeeds() throws Exception {
        SubscriptionDao dao = new SubscriptionDao();
        dao.insert(new Abonnement("DBD", null, null, null));
        dao.insert(new Abonnement("IDT_RT_EURONEXT_DM_L1", "mine", "code", null));
        Date end = new Date(System.currentTimeMillis() + 30 * DAY);
        served = new Abonnement[] {
                new Abonnement("ABC_FR", null, null, end),
                new Abonnement("IDT_RT_EURONEXT_SM_L1", "user", "secret", end),
                new Abonnement("IDT_RT_EURONEXT_DM_L1", null, null, end)};

        new AbonnementUpdateTask().runTask();

        assertNull(dao.findByType("DBD"), "no longer on the server");
        assertTrue(dao.isValidType("ABC_FR"));
        assertEquals("user", dao.findByType("IDT_RT_EURONEXT_SM_L1").getUsername());
        assertEquals("mine", dao.findByType("IDT_RT_EURONEXT_DM_L1").getUsername(), "the user's own credentials stay");
        assertEquals("guest", dao.findByType("AMQP_RT_INDICES").getUsername());
        assertTrue(dao.isValidType("VOLAT"));
        assertEquals(5, dao.findAll().size());
    }

    @Test
    void anEmptyAnswerClearsEverySubscription() throws Exception {
        SubscriptionDao dao = new SubscriptionDao();
        dao.insert(new Abonnement("ABC_FR", null, null, null));
        served = new Abonnement[0];

        new AbonnementUpdateTask().runTask();

        assertFalse(dao.isValidType("ABC_FR"));
        assertTrue(dao.findAll().isEmpty());
    }
}
