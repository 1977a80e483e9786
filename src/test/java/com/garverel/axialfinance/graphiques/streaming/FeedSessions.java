package com.garverel.axialfinance.graphiques.streaming;

import com.caltarex.jstandard.managers.dbc.WebSocketResourceManagerFactory;
import com.garverel.axialfinance.bourse.Bootstrap2;
import com.garverel.axialfinance.downloads.AbonnementUpdateTask;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.streaming.Streaming;
import com.garverel.webaxial.model.Abonnement;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standins.StandIns;

/**
 * The feeds of the jobs' tests as the start-up sequence sets them up, on the stand-ins: the
 * subscriptions the service grants, stored by the start-up task, and the sessions of the valid ones.
 */
public final class FeedSessions {

    private FeedSessions() {
    }

    /** The granted subscriptions stored, then the feeds subscribed as Bootstrap2 does, in WebSocket mode. */
    public static void grant(StandIns standIns, Abonnement... granted) throws Exception {
        // Order matters: the service must grant the subscriptions before the update task fetches
        // and stores them, and the feeds are subscribed from what is stored.
        standIns.getWebServices().grant(granted);
        new AbonnementUpdateTask().runTask();
        // The WebSocket URL is read from the system property caltarex.websocket.url.
        CaltaRexAPI.setResourceManagerFactory(new WebSocketResourceManagerFactory(System.getProperty("caltarex.websocket.url")));
        // An anonymous subclass runs the two Bootstrap2 steps from its initializer. The instance
        // is not kept.
        new Bootstrap2() {
            {
                subscribe();
                setupStreamingListeners();
            }
        };
    }

    /**
     * Opens the sessions of the valid feeds, as the launcher does at start, and waits until it has
     * opened them all and registered the topics again (the feed is open once its first session is).
     */
    public static void open() throws InterruptedException {
        // The count is one, so the first added streaming releases the wait.
        CountDownLatch opened = new CountDownLatch(1);
        StreamingChangeListener listener = new StreamingChangeListener() {
            @Override
            public void onStreamingAdded(Streaming streaming) {
                opened.countDown();
            }
        };
        // The listener is added before the sessions are opened so that the first addition is not
        // missed.
        StreamingController.getInstance().addListener(listener);
        new StreamingLauncher(new WorkspaceManager()).openStreamingSessions();
        // The result of the wait is ignored. After 10 s the caller goes on and its own waits fail
        // instead.
        opened.await(10, TimeUnit.SECONDS);
        StreamingController.getInstance().removeListener(listener);
    }

    public static void close() {
        StreamingController.getInstance().closeStreaming();
        // The factory is reset so that the next test starts without the WebSocket factory.
        CaltaRexAPI.setResourceManagerFactory(null);
    }
}
