/*
 * Extends the parent startup sequence with a recap resolver, an order DAO, streaming session
 * managers, three brokers, an alert service and a Windows DDE server. loadAccounts calls
 * initialize, which starts an "init-broker" thread and returns at once. That thread fills
 * BrokerMap, picks the default broker from preferences and connects it. startDownloads hands its
 * work to a "streaming-autostart" thread. Frames and services built here are published in
 * ContexteBourse under fixed string keys.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.alert.AlertJournal;
import com.garverel.axialfinance.alert.AlertService;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.axialfinance.graphiques.GraphScreen;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.palmares.QuoteSeriesManager;
import com.garverel.axialfinance.graphiques.streaming.RecapCarnetResolver;
import com.garverel.axialfinance.graphiques.streaming.ReplayStreaming;
import com.garverel.axialfinance.graphiques.streaming.SessionManagerRegistry;
import com.garverel.axialfinance.graphiques.streaming.StreamDumpListener;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.graphiques.streaming.SubscriptionCompositeStreaming;
import com.garverel.axialfinance.graphiques.streaming.TickPriceListener;
import com.garverel.axialfinance.graphiques.dde.JddeServer;
import com.garverel.axialfinance.persistence.BrokerDao;
import com.garverel.axialfinance.persistence.PreparedOrderDao;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.axialfinance.trading.interactivebrokers.IbBroker;
import com.garverel.axialfinance.trading.brokers.lynx.LynxBrokerFactory;
import com.garverel.axialfinance.trading.brokers.simulator.SimulatorBroker;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerEvent;
import com.garverel.broker.BrokerFileLoader;
import com.garverel.broker.BrokerMap;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.TextPaneJournalBroker;
import com.garverel.broker.portfolio.OrderManager;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.b.Service;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.caltarex.CaltaRexSessionManager;
import com.garverel.streaming.qpid.QpidSessionManager;
import com.garverel.streaming.teledata.TeledataSessionManager;

import java.io.IOException;
import java.util.logging.Level;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.SystemUtils;

public class Bootstrap2 extends StartupSequence {

    static {
        // Touching the singleton in a static initializer creates it when this class is loaded,
        // before the constructor or any startup step runs.
        QuoteSeriesManager.getInstance();
    }


    public Bootstrap2() {
    }

    @Override
    public void configure() {
        super.configure();
        RecapRepository.getInstance().setResolver(new RecapCarnetResolver());
    }

    @Override
    public void loadAccounts() throws IOException {
        super.loadAccounts();
        OrderManager.getInstance().setOrderDao(new PreparedOrderDao());

        // initialize only starts the broker thread and returns, so the alert journal below is
        // built while brokers may still be loading.
        initialize();

        // Monitor alert events to display them into a JOURNAL frame
        AlertJournal alerts = new AlertJournal();
        PersistedFrameController journalAlertes = new PersistedFrameController(alerts);
        journalAlertes.attachListeners();
        // Published under this key; the broker journal frame is published under the sibling key
        // "frameJournalBroker" by the broker thread.
        ContexteBourse.put("frameJournalAlertes", journalAlertes);
    }

    @Override
    public void subscribe() {
        SessionManagerRegistry.getInstance().register("AMQP", new QpidSessionManager());
        SessionManagerRegistry.getInstance().register("MDG", new TeledataSessionManager());
        CaltaRexSessionManager sessionManager = new CaltaRexSessionManager();
        // The commodities build gets a single host-pattern entry; every other build gets two
        // explicit host names.
        if (PlatformInfo.isCommodities()) {
            sessionManager.setHost(new String[]{"cm*.caltarex.com"});
        } else {
            sessionManager.setHost(new String[]{"cm0.caltarex.com", "cm1.caltarex.com"});
        }
        SessionManagerRegistry.getInstance().register("CALTAREX", sessionManager);
    }

    @Override
    public void initialize() {
        new BrokerFileLoader();
        new Thread("init-broker") {
            // Runs off the calling thread, so brokers may not yet be in BrokerMap or connected
            // when loadAccounts returns.
            public void run() {
                BrokerDao brokerDao = new BrokerDao();
                // Brokers are loaded from the DAO under ids 0, 4 and 1 and added to BrokerMap in
                // that order; the labels, and the user for id 4, are set after loadBroker returns.
                Broker broker = new SimulatorBroker();
                // Chargement des brokers
                brokerDao.loadBroker(0, broker);
                broker.setLabel(Messages.getLocalizedString("lib.axial.broker"));
                BrokerMap.getInstance().addBroker(broker);

                Broker lynxBroker = new LynxBrokerFactory();
                brokerDao.loadBroker(4, lynxBroker);
                lynxBroker.setLabel("LYNX");
                lynxBroker.setUser("LYNX");
                BrokerMap.getInstance().addBroker(lynxBroker);

                IbBroker iBroker = new IbBroker();
                brokerDao.loadBroker(1, iBroker);
                BrokerMap.getInstance().addBroker(iBroker);

                // on cherche un serveur par defaut
                Configuration brokerBasePref = PreferencesStore.getInstance().getDataConfiguration();
                // The default is looked up by the "ptf.broker.select" preference, 0 when unset; a
                // stored id with no broker in the map, such as 7, falls back to getBroker(0).
                Broker defaultBroker = BrokerMap.getInstance().getBroker(brokerBasePref.getInt("ptf.broker.select", 0));
                if (defaultBroker == null) {
                    defaultBroker = BrokerMap.getInstance().getBroker(0);
                }
                // The broker journal frame is created and published whether or not a default
                // broker was found.
                TextPaneJournalBroker journalBroker = new TextPaneJournalBroker();
                PersistedFrameController journalBrokers = new PersistedFrameController(journalBroker);
                journalBrokers.attachListeners();
                ContexteBourse.put("frameJournalBroker", journalBrokers);

                // If even broker 0 is missing, nothing is selected or connected and only the error
                // is logged.
                if (defaultBroker != null) {
                    BrokerRepository.getInstance().changeBroker(defaultBroker);
                    try {
                        // Load accounts
                        BrokerRepository.getInstance().getAccountSource().load();
                        // this is the anonymous init-broker Thread, which becomes the event's
                        // source.
                        BrokerRepository.getInstance().notifyConnectionEvent(this, BrokerEvent.COMPTES);
                    } catch (IOException e) {
                        log.log(Level.SEVERE, "Impossible charger les comptes du broker", e);
                    }
                    // Reached even when account loading failed with IOException, since the catch
                    // only logs it.
                    BrokerRepository.getInstance().openConnection();
                } else {
                    log.severe("Pas de broker pour le code " + brokerBasePref.getInt("ptf.broker.select", 0));
                }
            }

        }.start();
    }

    @Override
    protected void startDownloads() {
        super.startDownloads();
        // The work runs on its own thread so startDownloads returns without waiting for streaming,
        // alerts or DDE to start.
        new Thread("streaming-autostart") {

            @Override
            public void run() {
                setupStreamingListeners();
                AlertService alertService = new AlertService();
                alertService.register();
                alertService.start();
                ContexteBourse.put("AlertService", alertService);
                // Chart streaming is restarted only when default subscriptions exist and the
                // controller's current streaming is not a replay.
                if (!new SubscriptionDao().findDefaults().isEmpty()) {
                    if (!(StreamingController.getInstance().getStreaming() instanceof ReplayStreaming)) {
                        refreshGraphics();
                    }
                }
                try {
                    // Catching Throwable means even Errors thrown while building or starting the
                    // DDE server are logged as a warning instead of ending this thread.
                    if (SystemUtils.IS_OS_WINDOWS && isDdeEnabled()) {
                        Service ddeServer = new JddeServer("Axial");
                        ContexteBourse.put("DDEServerAxial", ddeServer);
                        ddeServer.start();
                    }
                } catch (Throwable e) {
                    log.log(Level.WARNING, "Impossible de démarrer le service DDE", e);
                }
            }
        }.start();
    }

    protected void setupStreamingListeners() {
        SubscriptionCompositeStreaming composite = new SubscriptionCompositeStreaming();
        // The composite replaces the controller's streaming only when it has streamings; otherwise
        // the controller keeps what it had and no forwarding listeners are added.
        if (! composite.hasNoStreamings()) {
            // Both data events and state changes of the composite are forwarded to the singleton
            // StreamingDispatcher.
            composite.addListener(event -> StreamingDispatcher.getInstance().dispatchEvent(event));
            StreamingController.getInstance().setStreaming(composite);
            composite.addStateListener((streaming, state) -> StreamingDispatcher.getInstance().dispatchStateChange(state));
        }
        // The dev and streamdump system properties must be exactly "true"; their listeners are
        // added even when no composite was installed.
        if ("true".equals(System.getProperty("dev"))) {
            StreamingDispatcher.getInstance().addEventListener(new TickPriceListener());
        }

        if ("true".equals(System.getProperty("streamdump"))) {
            StreamingDispatcher.getInstance().addEventListener(new StreamDumpListener());
        }
    }

    private void refreshGraphics() {
        // The chart screen may not exist yet; when it does, it must be a GraphScreen for the cast
        // to succeed.
        if (ContexteBourse.getEcranGraphiques() != null) {
            ((GraphScreen) ContexteBourse.getEcranGraphiques()).getDataManager().restartStreaming();
        }
    }

    /**
     * Indique si le service DDE est démarré sous Windows
     */
    protected boolean isDdeEnabled() {
        // Always true here; a subclass can override it to keep the DDE server from starting on
        // Windows.
        return true;
    }

}
