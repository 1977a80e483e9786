/*
 * Opens and closes the market data feed from the user interface. toggleStreaming closes or opens
 * according to the controller's state and ignores calls while busy. Opening reads the default
 * subscriptions, offers the subscription dialog when there are none, and otherwise starts an
 * OpenFluxThread. That thread holds lock and, unless the stream is a replay, opens one session
 * manager per valid subscription in parallel and requires at least one to be open. It then opens
 * the controller's Streaming and registers topics again. The constructor also registers a
 * wake-from-sleep listener that waits for connectivity and reloads the charts.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.Action2;
import com.garverel.axialfinance.bourse.ResumeDetector;
import com.garverel.axialfinance.commons.InternetCheck;
import com.garverel.axialfinance.commons.SubscriptionDialog;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.session.SessionManager;
import com.garverel.session.SimpleAccountProvider;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingState;
import com.garverel.webaxial.model.Abonnement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Service d'ouverture et de fermeture du flux.<br>
 * Les ouvertures sont synchronisées via lock pour n'en gérer qu'une à la fois.
 */
public class StreamingLauncher {

    protected WorkspaceManager workspace;
    protected final Object lock = new Object();
    /**
     * Set while an opening thread runs or a close is in progress; toggleStreaming ignores requests
     * while it is true.
     */
    protected boolean busy;
    protected Logger logger = Logger.getLogger(getClass().getName());

    public StreamingLauncher(WorkspaceManager workspace) {
        this.workspace = workspace;

        // Each offline check waits 5 s and counts one try, so at most 12 checks (about 60 s) are
        // made before giving up without a reload. Once online it still waits 5 s before reloading,
        // and interruptions are ignored.
        ResumeDetector.getInstance().addListener((Action2) () -> {
            // jusqu'à 12 essais espacés de 5s en attendant le retour d'internet
            int retry = 1;

            while (retry <= 12) {
                if( !InternetCheck.isOnline(false)) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    retry++;
                } else {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    logger.info("Rechargement des graphiques en sortie de veille ("+retry+")");
                    refreshCharts();
                    break;
                }
            }

        });
    }

    /**
     * Ouvre ou ferme le flux selon son état.
     */
    public void toggleStreaming() {
        // The flag is read without taking lock, so a request made during an opening or close is
        // dropped rather than queued.
        if (!busy) {
            if (StreamingController.getInstance().isStreamingOpen()) {
                closeSessions();
            } else {
                openStreamingSessions();
            }
        }
    }

    public void openStreamingSessions() {
        List<Abonnement> subs = new SubscriptionDao().findDefaults();
        // With no default subscription the user is offered the subscription dialog instead, and
        // nothing is opened.
        if (subs.isEmpty()) {
            confirmSubscribe(Messages.getLocalizedString("mes.no.abon.flux"));
        } else {
            // The opening runs off the caller's thread, so this returns before the feed is open.
            OpenFluxThread launcher = new OpenFluxThread(subs);
            launcher.start();
        }
    }

    public void restartStreaming() {
        if (StreamingController.getInstance().isStreamingOpen()) {
            closeSessions();
        }
        // Because opening is asynchronous, this returns while the new feed is still connecting.
        openStreamingSessions();
    }

    private void confirmSubscribe(String message) {
        // Only a Yes answer opens SubscriptionDialog; a failure there is logged and swallowed.
        if (JOptionPane.showConfirmDialog(
                ContexteBourse.getPlatform(),
                message,
                Messages.getLocalizedString("word.message"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
            try {
                new SubscriptionDialog().show();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "frmID", e);
            }
        }
    }

    private class OpenFluxThread extends Thread {

        private List<Abonnement> subscriptions;

        public OpenFluxThread(List<Abonnement> subscriptions) {
            super("ThreadOpenFlux");
            setDaemon(true);
            this.subscriptions = subscriptions;
        }

        public void run() {
            // lock lets only one OpenFluxThread open the feed at a time; a second one waits, then
            // runs its own opening.
            synchronized (lock) {
                try {
                    busy = true;
                    openFlux();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Erreur au démarrage du flux", e);
                    // Any failure, including no session opening, publishes CLOSED and shows a
                    // message chosen by the cached connectivity check: a feed error when online,
                    // an internet error when offline.
                    StreamingDispatcher.getInstance().dispatchStateChange(StreamingState.CLOSED);

                    if (InternetCheck.isOnlineCached()) {
                        JOptionPane.showMessageDialog(
                                ContexteBourse.getPlatform(),
                                Messages.getLocalizedString("mes.echec.con.flux"),
                                Messages.getLocalizedString("word.error"),
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(
                                ContexteBourse.getPlatform(),
                                Messages.getLocalizedString("mes.echec.con.internet"),
                                Messages.getLocalizedString("word.error"),
                                JOptionPane.ERROR_MESSAGE);
                    }

                } finally {
                    busy = false;
                }
            }
        }

        public void openFlux() throws IOException {
            Streaming streaming = StreamingController.getInstance().getStreaming();
            // OPENING is published before any blocking session work; a later failure is followed
            // by CLOSED in run().
            StreamingDispatcher.getInstance().dispatchStateChange(StreamingState.OPENING);
            // le rejeu n'a pas besoin de session
            if(!(streaming instanceof ReplayStreaming)) {
                List sessions = createSessions(subscriptions);
                if(!anyOpen(sessions)) {
                    throw new RuntimeException("L'ouverture de la session a échoué.");
                }
            }

            StreamingController.getInstance().openStreaming();
            // Topics are registered only if open() left the stream open; ReplayStreaming reports
            // open as soon as open() returns, while its file is still loading.
            if(StreamingController.getInstance().isStreamingOpen()) {
                StreamingController.getInstance().resetTopics();
            }
        }

    }

    /**
     * Fermeture du flux.
     */
    public void closeSessions() {
        // The Streaming is closed before the sessions; every registered session manager is closed,
        // not only those opened by createSessions.
        busy = true;
        StreamingController.getInstance().closeStreaming();
        for(SessionManager s : SessionManagerRegistry.getInstance().getAllSessionManagers()) {
            s.close();
        }
        for (BaseFrame frame : workspace.getAllFrames()) {
        }
        busy = false;
    }

    /**
     * Ouvre les sessions des abonnements valides.
     */
    public List<SessionManager> createSessions(List<Abonnement> abons) {

        List<Thread> openThreads = new ArrayList<>();
        List<SessionManager> sessions = new ArrayList<>();

        for (Abonnement sub : abons) {
            // on ne réouvre que les abonnements valides
            if(!sub.isValide()) {
                continue;
            }
            // Invalid subscriptions are skipped and types with no matching manager are ignored.
            // Each subscription's credentials are set on its manager even when that manager is
            // already open.
            SessionManager manager = managerFor(sub);
            if (manager != null) {
                manager.setAccountProvider(new SimpleAccountProvider(sub.getUsername(), sub.getPassword()));
                sessions.add(manager);
                if (!manager.isOpen()) {
                    // on prépare en parallèle
                    Thread openThread = new Thread("openSession " + sub.getType()) {
                        @Override
                        public void run() {
                            // Two subscriptions can map to the same manager, for instance two
                            // IDT_RT types. Locking the manager and checking isOpen again makes it
                            // open only once, though it appears twice in the returned list.
                            synchronized (manager) {
                                if (!manager.isOpen()) {
                                    try {
                                        manager.open();
                                    } catch (IOException e) {
                                        // An open failure is only logged; the caller finds out
                                        // through anyOpen.
                                        logger.log(Level.WARNING, "Impossible d'initialiser la session", e);
                                    }
                                }
                            }
                        }
                    };
                    openThreads.add(openThread);
                    openThread.start();
                }
            }
        }
        // Waits for every opening thread, so each returned manager has finished its attempt. An
        // interrupt stops the wait early, and the list is still returned.
        try {
            for (Thread t : openThreads) {
                t.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    // associe une session à un abonnement
    private SessionManager managerFor(Abonnement sub) {
        SessionManager manager = null;
        // The first matching prefix wins; any other type yields null.
        if (sub.getType().startsWith("IDT_RT")) {
            manager = SessionManagerRegistry.getInstance().get("CALTAREX");
        } else if (sub.getType().startsWith("AMQP")) {
            manager = SessionManagerRegistry.getInstance().get("AMQP");
        }else if (sub.getType().startsWith("MDG_RT")) {
            manager = SessionManagerRegistry.getInstance().get("MDG");
        }
        return manager;
    }

    /**
     * Stops at the first open manager; an empty list gives false.
     */
    public boolean anyOpen(List<SessionManager> managers) {
        boolean open = false;
        int i = 0;
        while (i < managers.size() && !open) {
            open = managers.get(i).isOpen();
            i++;
        }
        return open;
    }

    private void refreshCharts() {
        // Each workspace frame is reloaded through BaseChartPanel.reloadView; a frame of another
        // class raises ClassCastException.
        for (BaseFrame frame : workspace.getAllFrames()) {
            ((BaseChartPanel)frame).reloadView();
        }
    }

}
