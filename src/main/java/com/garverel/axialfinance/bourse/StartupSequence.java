/*
 * Runs the application's ServiceLifecycle startup phases. configure loads referentials, then
 * either restores a chosen backup in support mode or pulls synchronized data from the server, and
 * then obtains the reference caches. connect starts the subscription update task and updates the
 * referential. If the instrument search index is unavailable, connect also rebuilds it while
 * showing progress on the splash screen. loadAccounts starts background services and a thread that
 * waits for the subscription task, then calls startDownloads to launch the downloads allowed by
 * subscriptions and platform flags. dataLoader links the phases: initConnectivity sets it and the
 * thread in loadAccounts awaits it, so connect must run before loadAccounts.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.PublicHolidayCache;
import com.garverel.axialfinance.commons.SoundManager;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.bourse.search.InstrumentIndexManager;
import com.garverel.axialfinance.bourse.search.ReferentielIndexer;
import com.garverel.axialfinance.downloads.AbonnementUpdateTask;
import com.garverel.axialfinance.downloads.AutoDownloader;
import com.garverel.axialfinance.downloads.DayByDayDownloadTask;
import com.garverel.axialfinance.downloads.DividendUpdateTask;
import com.garverel.axialfinance.downloads.ExchangeRateTask;
import com.garverel.axialfinance.downloads.FundamentalAnalysisTask;
import com.garverel.axialfinance.downloads.ReferentielUpdateTask;
import com.garverel.axialfinance.downloads.TransferListener;
import com.garverel.axialfinance.persistence.EchelleCotationCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.GeoZoneCache;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.MarketHolidaysCache;
import com.garverel.axialfinance.persistence.MarketScheduleCache;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.c.ProxyService;
import com.garverel.commun.b.ServiceListener;
import com.garverel.commun.b.ThreadService;
import com.garverel.caltarex.CaltaRexAPI;
import com.caltarex.jstandard.managers.dbc.WebSocketResourceManagerFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.configuration.Configuration;

public class StartupSequence implements ServiceLifecycle {

    static {
        // Extra message bundles are registered once, when the class loads, before any instance
        // reads localized strings.
        Messages.getInstance().addBundleName("lang.indicators");
        Messages.getInstance().addBundleName("lang.signals");
        Messages.getInstance().addBundleName("lang.fundamental");
    }

    /**
     * Null until initConnectivity runs, but dereferenced by the thread started in loadAccounts.
     */
    ThreadService dataLoader;
    protected Logger log = Logger.getLogger(getClass().getName());
    protected Configuration configuration = PreferencesStore.getInstance()
            .getDataConfiguration();

    @Override
    public void configure() {
        final ReferentialLoader referentialLoader = new ReferentialLoader();
        referentialLoader.loadReferentials();

        // Support mode replaces server synchronization with a manual backup restore. If the
        // chooser is cancelled nothing is restored, and a restore error is only printed, so
        // startup continues either way.
        if ("true".equals(System.getProperty("support"))) {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Importer une sauvegarde");
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new FileNameExtensionFilter("Fichier ZIP",
                    "zip"));
            fileChooser.setCurrentDirectory(new File(System
                    .getProperty("user.home")));

            final int answer = fileChooser.showDialog(null, "Ouvrir");
            if (answer == JFileChooser.APPROVE_OPTION) {
                // Synchronization is switched off in the configuration before the archive is
                // restored.
                configuration.setProperty("sync.enabled", false);

                final DataArchive dataArchive = new DataArchive(new File(
                        ContexteBourse.getDataPath()));
                try {
                    dataArchive.restoreArchive(fileChooser.getSelectedFile());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When "sync.enabled" is unset it defaults to true on the platform or commodities
            // builds. Data is pulled when not a demo and sync is on, or always for a demo account.
            // A demo build without a demo account never syncs.
            final boolean synchronizationActive = configuration.getBoolean(
                    "sync.enabled", PlatformInfo.isPlatform()
                            || PlatformInfo.isCommodities());
            if ((!PlatformInfo.isDemo() && synchronizationActive)
                    || PlatformInfo.isDemoAccount()) {
                final DataSyncer dataSyncer = new DataSyncer();
                // The license identifier is a system property on the platform build and the
                // license code otherwise.
                dataSyncer
                        .setLicense(PlatformInfo.isPlatform() ? System
                                .getProperty("jnlp.fortuneo.username") : new LicenseStore()
                                .readLicense().getCode());
                dataSyncer.setEncrypt(configuration.getBoolean(
                        "sync.encrypt.enabled", false));
                dataSyncer.setKey(configuration.getString(
                        "sync.encrypt.key", ""));
                dataSyncer.synchronizeFromServer();
            }
        }

        // The results are discarded; these calls only obtain each cache's singleton during
        // configure.
        GeoZoneCache.getInstance();

        ExchangeRepository.getInstance();

        EchelleCotationCache.getInstance();

        MarketHolidaysCache.getInstance();

        MarketScheduleCache.getInstance();

        SegmentCache.getInstance();

        PublicHolidayCache.load();
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void connect() {
        initConnectivity();
        loadInstruments();

        ContexteBourse.getSplash().setMessage(Messages.getLocalizedString("mes.brs.8"));
    }

    protected void initConnectivity() {
        // The listener records whether an "IDT" subscription exists and chooses connectivity. A
        // SOCKS proxy subscription starts ProxyService; otherwise websocket mode is switched on
        // for an IDT_WEBSOCKET subscription or for any OS name lacking "Windows".
        dataLoader = new AbonnementUpdateTask();
        dataLoader.addListener(new ServiceListener() {
            @Override
            public void onServiceEvent() {
                configuration.setProperty("IdtMarkOn", new SubscriptionDao().findFirstByPrefix("IDT") != null);

                if (new SubscriptionDao().isValidType("OPTION_SOCKS_PROXY")) {
                    new ProxyService().startService();
                } else if (new SubscriptionDao().isValidType("IDT_WEBSOCKET") || !System.getProperty("os.name").contains("Windows")) {
                    System.setProperty("caltarex.websocket", "true");
                }

                // This checks the property whichever branch ran above, so a value set at launch
                // also installs the websocket factory. The URL comes from
                // "caltarex.websocket.url", with a built-in default.
                if ("true".equals(System.getProperty("caltarex.websocket"))) {
                    CaltaRexAPI.setResourceManagerFactory(new WebSocketResourceManagerFactory(System.getProperty("caltarex.websocket.url", "http://caltarex.example:8080")));
                }
            }
        });
        dataLoader.startService();
    }

    protected void loadInstruments() {
        boolean checkStockRepository = true;

        // The commodities build skips both the index check and the indexer.
        if (PlatformInfo.isCommodities()) {
            checkStockRepository = false;
        }

        boolean rebuildIndex = false;

        if (checkStockRepository) {
            // If the index is available the indexer starts at once; otherwise it is rebuilt after
            // the referential update and the indexer starts afterwards.
            if (!InstrumentIndexManager.getInstance().isAvailable()) {
                rebuildIndex = true;
            } else {
                new ReferentielIndexer().startService();
            }
        }

        ContexteBourse.getSplash().setMessage(Messages.getLocalizedString("mes.brs.6"));

        try {
            // runTask runs on this thread, so the update finishes before the index rebuild. A
            // failure is only logged, and startup continues with the existing referential.
            createReferenceUpdater().runTask();
        } catch (Exception e) {
            log.log(Level.WARNING, "Une erreur est survenue lors de la mise à jour du référentiel", e);
        }

        if (rebuildIndex) {
            ContexteBourse.getSplash().setMessage(Messages.getLocalizedString("mes.brs.7"));

            try {
                // The rebuild is given the stock repository's last modification time in
                // milliseconds.
                final long lastModification = StockRepository.getInstance().getLastModificationDate().getTime();
                final AtomicLong lastReported = new AtomicLong(0L);

                InstrumentIndexManager.getInstance().rebuildIndex(lastModification, progress -> {
                    final long now = System.currentTimeMillis();

                    // Refresh the splash at most every 150 ms, and always on completion
                    if (progress.getCurrent() != progress.getTotal() && now - lastReported.get() <= 150) {
                        return;
                    }

                    lastReported.set(now);
                    // The fraction is current/total, so 450 of 1000 is formatted as 0.45.
                    ContexteBourse.getSplash().setMessage(Messages.getLocalizedString("mes.brs.7") + " (" + PriceFormats.getTwoToThreeDecimals().format(1d * progress.getCurrent() / progress.getTotal()) + ")");
                });
            } catch (final Exception e) {
                log.log(Level.SEVERE, "Une erreur est survenue lors de l'initialisation du moteur de recherche des instruments", e);
            }

            new ReferentielIndexer().startService();
        }
    }

    protected ReferentielUpdateTask createReferenceUpdater() {
        final ReferentielUpdateTask referentielUpdateTask = new ReferentielUpdateTask();
        referentielUpdateTask.addListener(new TransferListener() {
            @Override
            public void onProgress(final int read, final int total) {
                // The fraction is bytes read over total, e.g. 300 of 1200 shows 0.25.
                ContexteBourse.getSplash().setMessage(Messages.getLocalizedString("mes.brs.6") + " (" + PriceFormats.getTwoToThreeDecimals().format(1d * read / total) + ")");
            }

            @Override
            public void onDone() {
            }
        });
        return referentielUpdateTask;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void loadAccounts() throws IOException {
        // A demo build blocks the calling thread for 5 seconds before starting the version
        // checker.
        if (PlatformInfo.isDemo()) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            DemoVersionChecker.getInstance().startService();
        }

        // A separate thread lets loadAccounts return without waiting. awaitCompletion blocks until
        // the subscription task finishes, so startDownloads sees the updated subscriptions; if the
        // thread is interrupted the downloads never start.
        new Thread("abonnement-update-listener") {
            public void run() {
                try {
                    dataLoader.awaitCompletion();
                    startDownloads();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        new PresenceHeartbeat().startService();
        SoundManager.getInstance().loadSounds();

        ResumeDetector.INSTANCE.startService();
    }

    protected void startDownloads() {
        // The license check comes first, on the waiting thread.
        checkLicence();

        if (new SubscriptionDao().isValidType("DBD")) {
            new DayByDayDownloadTask().startService();
        }

        // Fundamental data needs neither commodities nor global, plus either a demo build or a
        // FUNDAMENTAL_DATA subscription.
        if (!PlatformInfo.isCommodities() && !PlatformInfo.isGlobal() && (PlatformInfo.isDemo() || new SubscriptionDao().isValidType("FUNDAMENTAL_DATA"))) {
            new FundamentalAnalysisTask().startService();
        }

        if (!PlatformInfo.isCommodities()) {
            new ExchangeRateTask().startService();
            new DividendUpdateTask().startService();
        }

        new ClockSkewCheck().startService();

        // The auto downloader runs only when not demo, not global and not commodities.
        if (!PlatformInfo.isDemo() && !PlatformInfo.isGlobal() && !PlatformInfo.isCommodities()) {
            new AutoDownloader().startService();
        }

        // The detail panel is refreshed only if the trading help screen already exists.
        if (ContexteBourse.getEcranAideTrading() != null) {
            ContexteBourse.getEcranAideTrading().getDetailPanel().refresh();
        }
    }

    private void checkLicence() {
        // Any EXPIR_LICENCE subscription opens the expiration dialog, whose closing ends the
        // application.
        if (new SubscriptionDao().findByType("EXPIR_LICENCE") != null) {
            new ExpirationDialog();
        }
    }

}
