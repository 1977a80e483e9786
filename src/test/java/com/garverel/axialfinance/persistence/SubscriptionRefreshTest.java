/*
 * Runs the start-up subscription refresh against local web services and checks the ABONNEMENT
 * table afterwards. setUp opens a fresh database, stores a licence key and starts the services
 * under the data folder. tearDown closes the services before it shuts the database down. One test
 * grants three subscriptions and expects rows that were not granted to go, granted ones to be
 * stored with the server's credentials or the user's kept ones, and feeds derived from them to be
 * added. The other test grants nothing and expects the table to end up empty.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.downloads.AbonnementUpdateTask;
import com.garverel.webaxial.model.Abonnement;

import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * The subscription refresh: at start-up AbonnementUpdateTask asks the subscription service for
 * the licence's subscriptions and brings the ABONNEMENT table in line, from the stand-in billing
 * service: unpaid unless the test grants.
 */
class SubscriptionRefreshTest {

    /**
     * One day in milliseconds, used to give the granted subscriptions an end date 30 days ahead.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;
    private StandIns standIns;

    @BeforeEach
    void setUp() throws Exception {
        database = FreshDatabase.open(dataFolder);
        // The refresh asks for this licence's subscriptions, so a key must be stored before the
        // task runs.
        LicenseStore.getInstance().writeKey("C42");
        standIns = StandIns.start(dataFolder.resolve("standins"));
    }

    @AfterEach
    void tearDown() {
        standIns.close();
        database.shutdown();
    }

    @Test
    void theServersSubscriptionsReplaceTheStoredOnesWithTheirDerivedFeeds() throws Exception {
        SubscriptionDao dao = new SubscriptionDao();
        // DBD is stored locally but not granted, so the refresh must drop it.
        dao.insert(new Abonnement("DBD", null, null, null));
        // This row is stored with the user's own username. The server grants the same type with no
        // credentials, and the local credentials must survive.
        dao.insert(new Abonnement("IDT_RT_EURONEXT_DM_L1", "mine", "code", null));
        Date end = new Date(System.currentTimeMillis() + 30 * DAY);
        standIns.getWebServices().grant(
                new Abonnement("ABC_FR", null, null, end),
                new Abonnement("IDT_RT_EURONEXT_SM_L1", "user", "secret", end),
                new Abonnement("IDT_RT_EURONEXT_DM_L1", null, null, end));

        new AbonnementUpdateTask().runTask();

        assertNull(dao.findByType("DBD"), "no longer on the server");
        assertTrue(dao.isValidType("ABC_FR"));
        assertEquals("user", dao.findByType("IDT_RT_EURONEXT_SM_L1").getUsername());
        assertEquals("mine", dao.findByType("IDT_RT_EURONEXT_DM_L1").getUsername(), "the user's own credentials stay");
        // AMQP_RT_INDICES and VOLAT were neither inserted nor granted, so they appear only as
        // feeds derived from the grants. With the three granted types they make the five rows
        // counted below.
        assertEquals("guest", dao.findByType("AMQP_RT_INDICES").getUsername());
        assertTrue(dao.isValidType("VOLAT"));
        assertEquals(5, dao.findAll().size());
    }

    @Test
    void unpaidByDefaultClearsEverySubscription() throws Exception {
        SubscriptionDao dao = new SubscriptionDao();
        // Nothing is granted in this test, so even a stored subscription must be removed.
        dao.insert(new Abonnement("ABC_FR", null, null, null));

        new AbonnementUpdateTask().runTask();

        assertFalse(dao.isValidType("ABC_FR"));
        assertTrue(dao.findAll().isEmpty());
    }
}
