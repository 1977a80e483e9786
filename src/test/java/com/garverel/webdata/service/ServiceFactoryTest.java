/*
 * Tests that AbonnementService, taken from ServiceFactory, returns the subscriptions granted on
 * StandIns as Abonnement objects. It checks their passwords and their validity. One subscription
 * ended a day ago, one ends a day from now, and one has no end date but is inactive.
 */
package com.garverel.webdata.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.webaxial.model.Abonnement;

import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * The program's side of the subscription web service, against the stand-in: the subscriptions a
 * test grants come back as the model with their validity.
 */
class ServiceFactoryTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The long literal keeps the product
     * in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @TempDir
    Path dataFolder;

    @Test
    void subscriptionsComeBackAsTheModelWithTheirValidity() throws Exception {
        // StandIns is closed when the try block ends, even if an assert fails.
        try (StandIns standIns = StandIns.start(dataFolder)) {
            Abonnement stopped = new Abonnement("DBD", null, null, null);
            stopped.setActif(false);
            // The asserts below index the result 0, 1 and 2, so they expect the subscriptions back
            // in the order they are granted here.
            standIns.getWebServices().grant(new Abonnement("ABC_FR", null, null, new Date(System.currentTimeMillis() - DAY)),
                    new Abonnement("IDT_RT_EURONEXT_SM_L1", "user", "secret", new Date(System.currentTimeMillis() + DAY)),
                    stopped);

            // The subscriptions are asked for with the code "C42", which is not given when they
            // are granted, so these asserts expect all three whatever code is passed.
            Abonnement[] abonnements = ServiceFactory.getInstance().create(AbonnementService.class).getAbonnements("C42");

            assertEquals(3, abonnements.length);
            assertFalse(abonnements[0].isValide(), "past its end date");
            assertEquals("secret", abonnements[1].getPassword());
            assertTrue(abonnements[1].isValide());
            assertFalse(abonnements[2].isValide(), "inactive, even without an end date");
        }
    }
}
