/*
 * Starts the application in a fixed order: it records the launch time, builds the component
 * manager from the configuration file, sets up logging and the data directory, and logs the
 * runtime environment. It then checks preferences, locale, licence and database before building
 * the main window. Each fatal condition (app translocation, unreadable preferences, a database
 * locked by another instance, a database that can neither open nor recover) shows a dialog and
 * returns from the constructor instead of throwing. The splash window stays up from before the
 * database opens until the main window is built on the event dispatch thread, and accounts are
 * loaded only after that.
 */
package com.garverel.axialfinance;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.LicenceValidator;
import com.garverel.axialfinance.bourse.LicenseCheck;
import com.garverel.axialfinance.bourse.MainFrame;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.ServiceLifecycle;
import com.garverel.axialfinance.bourse.logo.BackgroundSplash;
import com.garverel.axialfinance.bourse.logo.CommoditiesSplash;
import com.garverel.axialfinance.bourse.logo.LiveTraderSplash;
import com.garverel.axialfinance.bourse.logo.SplashWindow;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.commons.display.LookAndFeels;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.commun.b.DeadlockHunter;
import com.garverel.commun.AppDirectories;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.logging.DailyFileHandler;
import com.garverel.commun.logging.LoggerUtils;
import com.garverel.commun.logging.TimestampFormatter;
import com.garverel.commun.ui.AppLauncher;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.logging.LogFactory;

/**
 * Classe de lancement de l'application.
 *
 */
public class Start {

    /**
     * Set at the end of configureLoggers and null before that, so every step that logs through it
     * must come after that call.
     */
    private Logger log;

    public static void main(String[] args) throws Exception {
        AppLauncher.prepare();
        new Start();
    }

    public Start() throws Exception {
        // Milliseconds since the epoch, stored as a string system property at the very start of
        // launch.
        System.setProperty("jnlp.axial.startTime", String.valueOf(System.currentTimeMillis()));

        try {
            System.setSecurityManager(null);
        } catch (Exception e) {
            Logger.getAnonymousLogger().log(Level.WARNING, "Impossible de désactiver le security manager", e);
        }

        // ComponentManager permettant d'instancier les objets
        String confFilename = System.getProperty("conf", "conf.properties");
        // The file name comes from the conf system property and falls back to conf.properties. The
        // manager is registered in the context before anything else, so later lookups by component
        // name go through it.
        ComponentManager cpm = new ComponentManager(confFilename);
        ContexteBourse.setComponentManager(cpm);

        // Configuration des loggers
        configureLoggers();

        // Marks log files older than eight days or larger than 100 MiB for deletion when the JVM
        // exits.
        deleteOldLogs(8);

        // Passes the log field, so it must follow configureLoggers.
        com.garverel.commun.ThreadDumps.logUncaughtExceptions(log);

        setupDataPath();

        String patchLevel = System.getProperty("sun.os.patch.level");
        log.info(PlatformInfo.getWindowTitle() + " " + PlatformInfo.getVersionNumber() + (PlatformInfo.isDemo() ? " (demo)" : "") + ", Copyright (C) 2002-" + Calendar.getInstance().get(Calendar.YEAR) + " Orbis Logiciel");
        // The OS patch level replaces os.version in this line unless it is missing or reads
        // unknown.
        log.info(System.getProperty("os.name") + " " + (patchLevel != null && !"unknown".equals(patchLevel) ? patchLevel : System.getProperty("os.version")) + " " + System.getProperty("os.arch") + " (" + System.getProperty("sun.desktop") + ")");
        log.info(System.getProperty("java.vm.name") + " " + System.getProperty("java.version"));
        log.info("");

        logSystemProperties();
        logMemory();
        logProxy();
        logScreens();

        try {
            System.setSecurityManager(null);
        } catch (Exception e) {
            log.log(Level.WARNING, "Impossible de désactiver le security manager", e);
        }

        // Avertissement si l'application est lancée depuis un emplacement translocated
        if (AppDirectories.isRunningFromAppTranslocation() && System.getProperty("javawebstart.version") == null) {

            // Only reached when the app runs from a translocated location and not under Java Web
            // Start. The system look and feel is set just for this warning dialog, and the
            // constructor then returns without opening preferences or the database.
            log.info("Translocation détectée, l'application doit être déplacée dans le dossier Applications");
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            JOptionPane.showMessageDialog(null, Messages.getLocalizedString("mes.translocation.warning"), PlatformInfo.getWindowTitle(), JOptionPane.WARNING_MESSAGE);

            // On sort
            return;
        }

        final DeadlockHunter deadlockHunter = new DeadlockHunter();
        deadlockHunter.start();

        // Only French is kept from the system locale, and any other language falls back to
        // English. This value is used only when the preferences hold no langue entry.
        String lang = Locale.getDefault().getLanguage();
        if (!"fr".equals(lang)) {
            lang = Locale.ENGLISH.getLanguage();
        }
        
        DataConfiguration conf = PreferencesStore.getInstance().getDataConfiguration();
        if (conf == null) {
            // Impossible d'ouvrir la base de préférences
            final String message = Messages.getLocalizedString("mes.error.prefs");
            log.severe(message);
            // Runs before the splash is created, so there is nothing to dispose on this path.
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), message, PlatformInfo.getWindowTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The language comes from preferences or the fallback above, while the country always
        // comes from the system locale. For example, a de_DE system with no saved language gives
        // en_DE, which then also becomes the JVM default.
        ContexteBourse.setLocale(new Locale(conf.getString("langue", lang), Locale.getDefault().getCountry()));
        Locale.setDefault(ContexteBourse.getLocale());

        // Only non-platform editions install the system look and feel here and run a licence step
        // before the splash appears: LicenseCheck for full versions, LicenceValidator for the
        // demo.
        if (!PlatformInfo.isPlatform()) {
            UIManager.setLookAndFeel(LookAndFeels.getSystemLookAndFeel());
            if (!PlatformInfo.isDemo()) {
                new LicenseCheck();
            } else {
                if (PlatformInfo.isDemo()) {
                    new LicenceValidator();
                }
            }
        }

        final SplashWindow splash;
        // Commodities is tested first, so it wins over platform if both flags are set.
        if (PlatformInfo.isCommodities()) {
            splash = new CommoditiesSplash();
        } else if (PlatformInfo.isPlatform()) {
            splash = new LiveTraderSplash();
        } else {
            splash = new BackgroundSplash();
        }
        splash.setVisible(true);

        // Registered in the context before the database step. The same instance is passed to
        // restoreSession and is disposed on every later exit path.
        ContexteBourse.setSplash(splash);

        splash.setMessage(Messages.getLocalizedString("mes.brs.1"));

        // Base de données
        HsqlDatabase database = new HsqlDatabase("hello");

        // Checked before open. A locked database means another instance is running, so the splash
        // is closed first and the dialog is shown without touching the database.
        if (database.isLocked()) {
            log.warning("Base de données verrouillée, application déjà en cours d'exécution");
            splash.dispose();
            final String message = Messages.getLocalizedString("mes.brs.4");
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), message, PlatformInfo.getWindowTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A failed open is followed by shutdown and one recovery attempt. The second test covers
        // both the original failure and a failed recovery.
        boolean ok = database.open();
        if (!ok) {
            // Tentative de réparation automatique
            log.info("Echec de l'initialisation de la base de données, tentative de récupération automatique...");
            database.shutdown();
            ok = database.recover();
        }
        if (!ok) {
            splash.dispose();

            final String message = Messages.getLocalizedString("mes.error.database");
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), message, PlatformInfo.getWindowTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Runs only once the database is usable, after the look and feel set for the licence step
        // above.
        LookAndFeels.initLookAndFeel();

        //----------------------------------------------
        // Configuration des différents composants
        //----------------------------------------------
        final ServiceLifecycle initializer = (ServiceLifecycle) cpm.getComponent("application.initializer");
        // The initializer is optional. Configure, subscribe and connect run in that order here,
        // while loadAccounts is held back until the main window has been built.
        if (initializer != null) {
            initializer.configure();
            initializer.subscribe();
            initializer.connect();
        }

        final ComponentManager componentManager = ContexteBourse.getComponentManager();
        ContexteBourse.setIndicateurViewFactory((GraphRegistry) componentManager.getComponent("indicateur.ViewFactory"));
        ContexteBourse.setIndicateurFactory((IndicateurFactory) componentManager.getComponent("indicateur.Factory"));
        ContexteBourse.setSignalFactory((SignalFactory) componentManager.getComponent("signal.Factory"));

        // Réinitialisation de la couleur de fond du graphique
        if (conf.getBoolean("graph.background.reset", false)) {
            Color col = UIManager.getColor("RootPane.background");
            // Integer average of the three channels. A light background such as (238, 238, 238)
            // averages 238 and is replaced by white; a dark one such as (60, 63, 65) averages 62
            // and is kept.
            if (col == null || (col.getGreen() + col.getRed() + col.getBlue()) / 3 >= 150) {
                col = Color.WHITE;
            }
            GraphColorPalette.setColor("colfondgraph", col);

            // The flag is cleared in the preferences so the reset acts as a one-time request.
            conf.setProperty("graph.background.reset", false);
        }

        // Construction de la fenêtre principale
        SwingUtilities.invokeAndWait(() -> {
            // invokeAndWait builds the screens on the event dispatch thread and blocks this thread
            // until they are done, which is why loadAccounts after it sees a finished main window.
            log.info("Construction des écrans");

            // Platform, global and commodities editions call onLoaded on the configured mainframe
            // component. Expert and maestro restore the session into that component. Any other
            // edition builds a new MainFrame and restores into it.
            if (PlatformInfo.isPlatform() || PlatformInfo.isGlobal() || PlatformInfo.isCommodities()) {
                ((MainFrame) ContexteBourse.getComponentManager().getComponent("mainframe")).onLoaded();
            } else if (PlatformInfo.isExpert() || PlatformInfo.isMaestro()) {
                ((MainFrame) ContexteBourse.getComponentManager().getComponent("mainframe")).restoreSession(splash);
            } else {
                MainFrame mainframe = new MainFrame();
                mainframe.restoreSession(splash);
            }

            log.info("Fin du lancement du programme");
            // The splash is disposed only after the main window exists, and AppLauncher.release
            // pairs with the prepare call made in main.
            splash.dispose();
            AppLauncher.release();

        });

        if (initializer != null) {
            initializer.loadAccounts();
        }
    }

    /**
     * One console handler and one optional file handler are shared by the com.garverel, org,
     * CPLUSPLUSLOG and com.caltarex loggers. Each turns off parent handlers, so a record is
     * written once by these handlers and not again by the root logger.
     */
    private void configureLoggers() {
        // Application
        Logger logger = Logger.getLogger("com.garverel");
        logger.setUseParentHandlers(false);

        LoggerUtils.removeHandlers(logger);

        Handler consoleH = new ConsoleHandler();
        consoleH.setFormatter(new TimestampFormatter("HH:mm:ss", true));
        // The debug property only lowers the console handler's threshold to FINER; the loggers'
        // own levels still decide whether finer records are produced.
        if ("true".equals(System.getProperty("debug"))) {
            consoleH.setLevel(Level.FINER);
        }
        logger.addHandler(consoleH);

        // Created after the console handler is attached, so a failure inside createFileHandler is
        // already reported on the console.
        Handler fileH = createFileHandler();
        if (fileH != null) {
            logger.addHandler(fileH);
        }

        // Logger root "org"
        logger = Logger.getLogger("org");
        logger.setUseParentHandlers(false);
        // Records below WARNING from loggers under the org namespace are dropped.
        logger.setLevel(Level.WARNING);

        LoggerUtils.removeHandlers(logger);
        logger.addHandler(consoleH);
        if (fileH != null) {
            logger.addHandler(fileH);
        }

        // Logger CPLUSPLUSLOG
        LogFactory.getLog("CPLUSPLUSLOG");
        logger = Logger.getLogger("CPLUSPLUSLOG");
        logger.setUseParentHandlers(false);

        LoggerUtils.removeHandlers(logger);
        logger.addHandler(consoleH);
        if (fileH != null) {
            logger.addHandler(fileH);
        }

        // Retire les 15 premiers caractères du message, préfixe [ES] et simplifie les noms d'API
        logger.setFilter(record -> {
            if (record.getMessage() != null) {
                // The filter changes the record in place. A message of fewer than 15 characters
                // after trimming is cut off entirely.
                String trimmed = record.getMessage().trim();
                // Worked example: a message whose first 15 characters after trimming are a fixed
                // header, followed by " ****TICK_API**** ready", becomes "[ES] TICK_API ready".
                record.setMessage(("[ES] " + trimmed.substring(Math.min(15, trimmed.length())).trim())
                        .replace("****DM_API****", "DM_API")
                        .replace("****HIST_API****", "HIST_API")
                        .replace("****TICK_API****", "TICK_API"));
            }
            // Always true, so this filter only rewrites records and never drops one.
            return true;
        });

        // Logger Caltarex
        LogFactory.getLog("com.caltarex");
        logger = Logger.getLogger("com.caltarex");
        logger.setUseParentHandlers(false);

        LoggerUtils.removeHandlers(logger);
        logger.addHandler(consoleH);
        if (fileH != null) {
            logger.addHandler(fileH);
        }

        // Niveau WARNING pour le DbcResourceManager
        LogFactory.getLog("com.caltarex.jstandard.managers.dbc.DbcResourceManager");
        logger = Logger.getLogger("com.caltarex.jstandard.managers.dbc.DbcResourceManager");
        // Only the level is set. This logger has no handlers of its own, so its WARNING and higher
        // records reach the com.caltarex handlers through the parent chain.
        logger.setLevel(Level.WARNING);

        log = Logger.getLogger(this.getClass().getName());
    }

    /**
     * Returns null when the log directory or handler cannot be set up, and callers then log to the
     * console only. The file name prefix depends on the edition, with axial as the default.
     * DailyFileHandler receives the directory, the prefix plus a dash, and .log.
     */
    private Handler createFileHandler() {
        Handler fileH = null;

        try {
            File log4jdir = ContexteBourse.getLogDirectory();
            if (!log4jdir.exists()) {
                log4jdir.mkdirs();
            }

            String prefixe = "axial";
            if (PlatformInfo.isPlatform()) {
                prefixe = "norvale";
            } else if (PlatformInfo.isCommodities()) {
                prefixe = "commodities";
            }
            fileH = new DailyFileHandler(log4jdir.getAbsolutePath(), prefixe + "-", ".log");
        } catch (Exception e) {
            // Le logger de la classe n'est pas encore initialisé à ce stade
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Erreur pendant la configuration du fichier de log", e);
        }

        return fileH;
    }

    private void deleteOldLogs(int ageJours) {
        // listFiles gives null when the directory is missing or unreadable, and the method then
        // does nothing.
        final File[] f = ContexteBourse.getLogDirectory().listFiles();
        if (f != null) {
            // Cut-off in milliseconds: for 8 days it is 1000 * 60 * 60 * 24 * 8 = 691,200,000 ms
            // before now. The long literals keep larger day counts from overflowing int.
            final long tempsMax = System.currentTimeMillis() - 1000L * 60L * 60L * 24L * ageJours;
            for (File element : f) {
                // Any file whose name contains .log qualifies, including rotated names where .log
                // is not the suffix.
                if (element.isFile() && element.getName().contains(".log")) {
                    // Files are only marked with deleteOnExit, so they remain until the JVM stops.
                    // The size limit is 100 MiB, which is 104,857,600 bytes.
                    if (element.lastModified() < tempsMax || element.length() > 1024L * 1024L * 100) {
                        element.deleteOnExit();
                    }
                }
            }
        }
    }

    /**
     * A datapath system property overrides everything. Otherwise only platform and commodities
     * editions compute a per-user folder under the application data path, creating it if absent.
     * Other editions keep whatever data path the context already holds.
     */
    private void setupDataPath() {
        if (System.getProperty("datapath") != null) {
            ContexteBourse.setDataPath(System.getProperty("datapath"));
        } else {
            if (PlatformInfo.isPlatform() || PlatformInfo.isCommodities()) {
                final String rootfolder = PlatformInfo.isPlatform() ? "Norvale" : "Orbis Logiciel";
                final String subfolder = PlatformInfo.isCommodities() ? "Commodities" : PlatformInfo.getWindowTitle();
                final String user = PlatformInfo.isPlatform() ? System.getProperty("jnlp.fortuneo.username") : System.getProperty("jnlp.commodities.username");
                final String dataPath = AppDirectories.buildAppDataPath(rootfolder, subfolder) + user + File.separator;
                final File userPath = new File(dataPath);
                if (!userPath.exists()) {
                    log.info("Création du répertoire de données : " + userPath);
                    userPath.mkdirs();
                }
                ContexteBourse.setDataPath(dataPath.replace('\\', '/'));
            }
        }
        log.info("Répertoire de données: " + ContexteBourse.getDataPath());
    }

    private void logSystemProperties() {
        // Names are padded to line up the log output and trimmed back before the property lookup.
        String[] SP = {"java.home     ", "user.dir      ", "user.name     ", "user.language ", "user.country  ", "user.home     ", "user.timezone "};

        for (String element : SP) {
            log.info(element + ": " + System.getProperty(element.trim()));
        }

        log.info("");
    }

    private void logMemory() {
        final Runtime rt = Runtime.getRuntime();
        // Maximum heap in whole mebibytes, truncated by integer division.
        log.info("Heap : " + (rt.maxMemory() / 1024L / 1024L) + "M ");
        // Taille totale de la mémoire vive
        try {
            final OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();

            // Selon la version de Java : getTotalMemorySize ou getTotalPhysicalMemorySize
            List<String> methods = Stream.of(bean.getClass().getDeclaredMethods()).map(m -> m.getName()).collect(Collectors.toList());
            // The method is chosen by name on the bean's runtime class: getTotalMemorySize when it
            // is declared there, getTotalPhysicalMemorySize otherwise.
            String method = methods.contains("getTotalMemorySize") ? "getTotalMemorySize" : "getTotalPhysicalMemorySize";

            final Method m = bean.getClass().getDeclaredMethod(method);
            // setAccessible lets the call go through even when the bean's implementation class is
            // not public to this code.
            m.setAccessible(true);

            Long totalRam = (Long) m.invoke(bean);

            log.info("RAM  : " + (totalRam / 1024L / 1024L) + "M ");
        } catch (Exception e) {
            // Any reflection failure is printed to standard error and the RAM line is skipped,
            // without stopping startup.
            e.printStackTrace();
        }
        log.info("");
    }

    private void logScreens() {
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = environment.getScreenDevices();
        log.info("Environnement graphique : " + devices.length + " ecran" + (devices.length > 1 ? "s" : ""));
        for (int i = 0; i < devices.length; i++) {
            final int index = i;
            GraphicsDevice device = devices[index];
            DisplayMode mode = device.getDisplayMode();
            Point location = device.getDefaultConfiguration().getBounds().getLocation();

            AffineTransform trans = device.getDefaultConfiguration().getDefaultTransform();
            // Scale factor as a truncated percentage, e.g. 1.25 gives 125.
            int percent = (int) (trans.getScaleX() * 100);
            if (mode != null) {
                log.info("Ecran " + (index + 1) + " : " + mode.getWidth() + "x" + mode.getHeight() + " " + mode.getBitDepth() + "bits " + percent + "% (" + location.x + "," + location.y + ")");
            } else {
                // Without a display mode, the size is rebuilt from the logical bounds times the
                // scale, e.g. 1536 x 864 at 1.25 gives 1920 x 1080. Bit depth is omitted in this
                // case.
                Rectangle bounds = device.getDefaultConfiguration().getBounds();
                int width = (int) (bounds.width * trans.getScaleX());
                int height = (int) (bounds.height * trans.getScaleY());
                log.info("Ecran " + (index + 1) + " : " + width + "x" + height + " " + percent + "% (" + location.x + "," + location.y + ")");
            }
        }
        log.info("");
    }

    private void logProxy() throws URISyntaxException {
        final ProxySelector proxySelector = ProxySelector.getDefault();
        // Le ProxySelector par défaut peut être null
        if (proxySelector != null) {
            final URI serveur = new URI("https://data.orbis-logiciel.example");
            List<Proxy> proxyList = proxySelector.select(serveur);
            // Logged only when the list is non-empty; the selector reports a direct connection as
            // a single DIRECT entry.
            if (!proxyList.isEmpty()) {
                log.info("Proxy : " + proxyList);
                log.info("");
            }
        }
    }
}
