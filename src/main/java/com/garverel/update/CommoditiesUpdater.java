/*
 * Bootstraps a desktop application from a JNLP descriptor. It compares the remote descriptor with
 * the local copy, downloads launchers and library resources when needed, then loads the main class
 * through a dedicated class loader and calls its main method in the same JVM. main runs the steps
 * in order: look and feel and TLS setup, init, optional upgrade, a daemon thread for the Java
 * runtime, then launch. The descriptor returned by upgrade, or the local one when updating is
 * disabled, drives both the runtime install and the launch; a null descriptor falls back to a
 * fixed main class and the lib directory.
 */
package com.garverel.update;

import com.garverel.jnlp.JNLPDescriptor;
import com.garverel.jnlp.JNLPParser;
import com.garverel.jnlp.JNLPResource;
import com.garverel.update.logging.LogConfiguration;
import com.garverel.update.ssl.SocketFactories;
import com.garverel.update.ui.UpdaterFrame;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;

public class CommoditiesUpdater {

    private Logger log = Logger.getLogger(getClass().getName());

    /**
     * Messages for the error dialog and the progress window, looked up for the default locale
     * through this class's loader.
     */
    private ResourceBundle bundle = PropertyResourceBundle.getBundle("commodities-updater", Locale.getDefault(), getClass().getClassLoader());

    /**
     * Start time in whole seconds since the epoch, fixed at construction and passed to every
     * URLResource this instance creates.
     */
    private int epochExecutedAt = (int) (System.currentTimeMillis() / 1000);

    /**
     * Point d'entrée de l'application
     */
    public static void main(String[] args) {

        // Start point for the duration logged once updating finishes.
        long t0 = System.currentTimeMillis();

        // GUI style
        try {
            // A failure to set the native look and feel is printed and ignored; Swing keeps its
            // default.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
           e.printStackTrace();
        }

        // Initialise le certificat racine de l'autorité de certification
        HttpsURLConnection.setDefaultSSLSocketFactory(SocketFactories.getArianeCertificationAuthoritySocketFactory());

        // Either --noupdate or --no-update skips the whole download step, and the local descriptor
        // is launched as read.
        List<String> params = new ArrayList<>(Arrays.asList(args));
        boolean update = !(params.contains("--noupdate") || params.contains("--no-update"));

        CommoditiesUpdater updater = new CommoditiesUpdater();

        // Initialise le log
        updater.init();


        // Si une mise à jour est requise, la télécharge
        JNLPDescriptor jnlp = updater.getLocalJNLPDescriptor();
        if (update) {
            // upgrade returns null when the descriptor file is absent or fails to parse, even if a
            // local one was read above; launch then uses the default class loader.
            jnlp = updater.upgrade();
        }

        updater.log.info("Mise à jour terminée en " + (System.currentTimeMillis() - t0) + " ms");

        // Dans un thread différent, mise à jour du JRE puis nettoyage
        final JNLPDescriptor finalJnlp = jnlp;
        // Runtime install and jre cleanup run beside the application launch; as a daemon thread it
        // does not keep the JVM alive once all non-daemon threads have ended.
        Thread thread = new Thread(() -> {
            updater.upgradeRuntime(finalJnlp);
            JavaRuntime.cleanup(new File("jre"));

        }, "Java Runtime Update");
        thread.setDaemon(true);
        thread.start();

        // Charge ressources et lance l'application
        updater.launch(jnlp);
    }

    /**
     * Called by main before any descriptor is read, so later messages go through the logging set
     * up by LogConfiguration.
     */
    public void init() {

        // The working directory is made writable for its owner, so later runs can replace the
        // files.
        FileUtils.chmod("u+w", "./");

        LogConfiguration.configure(); // fichier de configuration du log

        log.info("Example Vendor Updater, Copyright (C) " + Calendar.getInstance().get(Calendar.YEAR) + " Example Vendor");
        log.info(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        log.info(System.getProperty("java.vm.name") + " " + System.getProperty("java.version"));
        log.info("");
    }

    /**
     * Taken from the jnlp.codebase system property; null when that property is unset.
     */
    private String getCodeBase() {
        return System.getProperty("jnlp.codebase");
    }

    /**
     * Télécharge et met à jour les ressources et fichiers exécutables
     * @return le JNLPDescriptor mis à jour, ou null s'il est absent ou illisible
     */
    private JNLPDescriptor upgrade() {
        String codebase = getCodeBase();
        log.info("codebase: " + codebase);
        log.info("");

        // Fixed name in the working directory; isUpdateRequired may overwrite this file with the
        // downloaded copy before it is parsed here.
        File file = new File("axialfinance-agritel.jnlp");
        boolean update = isUpdateRequired(codebase, file);

        JNLPDescriptor jnlp = null;
        if (file.exists()) {

            try {
                // récupère la version si elle a été téléchargée ou bien vient d'être téléchargée
                jnlp = new JNLPParser().parse(file);
                jnlp.setCodebase(codebase);
            }
            catch (Exception e) {
                // An unreadable descriptor is deleted and updating is skipped, so this run
                // launches without a descriptor and the next one has no local copy to parse.
                log.log(Level.SEVERE, "Impossible de lire le descripteur JNLP " + file.getName(), e);
                file.delete();
                update = false;
            }
        }

        // Executables first, then libraries; upgradeLibraries returns at once when the descriptor
        // is null.
        if (update) {
            // Télécharge les fichiers exécutables (binaires de lancement) en premier
            upgradeExecutables(codebase);
            upgradeLibraries(jnlp);
        }

        return jnlp;
    }

    /**
     * @return <code>true</code> si une mise à jour est requise
     */
    private boolean isUpdateRequired(String codebase, File file) {
        // The remote descriptor is downloaded to a sibling .temp file and moved over the real one
        // only after it parses and passes the Java version check, so a bad download never replaces
        // the working descriptor.
        File temp = new File(file.getParentFile(), file.getName() + ".temp");
        URLResource remoteDescriptor = new URLResource(codebase, file.getName(), epochExecutedAt);
        try {
            // Either isNewer or isContentChanged reporting a difference counts as a changed
            // descriptor.
            boolean descriptorChanged = remoteDescriptor.isNewer(file) || remoteDescriptor.isContentChanged(file);
            if (descriptorChanged) {
                log.info("Nouveau fichier JNLP détecté (" + file.getName() + ")");
                remoteDescriptor.update(temp, null);
                JNLPDescriptor jnlp = new JNLPParser().parse(temp);
                jnlp.setCodebase(codebase);
                if (!jnlp.isJavaVersionCompatible()) {
                    log.warning("La version de Java requise par le nouveau descripteur JNLP (" + jnlp.getJavaVersion() + ") n'est pas compatible avec la version installée");
                    // An incompatible descriptor is dropped with the temp file, and the installed
                    // version keeps running unchanged.
                    return false;
                }
                log.info("La compatibilité de la nouvelle version avec le système a été vérifiée");
                FileUtils.replace(temp, file);
                return true;
            }
        }
        catch (Exception e) {
            // Any failure while checking or downloading the descriptor disables updating for this
            // run instead of stopping startup.
            log.log(Level.WARNING, "Impossible de vérifier le descripteur JNLP, mise à jour désactivée", e);
            return false;
        }
        finally {
            // Runs on every exit from the try, including the returns, so the temp file does not
            // outlive this check.
            temp.delete();
        }

        // ne charge le fichier JNLP que si il n'a pas été téléchargé à l'étape précédente
        JNLPDescriptor jnlp = getLocalJNLPDescriptor();
        if (jnlp != null) {
            jnlp.setCodebase(codebase);
            URLResource mainjar = new URLResource(codebase, jnlp.getMainJar().getHref(), epochExecutedAt);
            try {
                // A file from getResources(true) missing on disk means an earlier install stopped
                // part way, which forces an update.
                for (JNLPResource resource : jnlp.getResources(true)) {
                    File f = new File(resource.getHref());
                    // todo: si la taille sur disque ne correspond pas à l'attribut size du jnlp,
                    // considérer qu'un téléchargement a été interrompu et relancer le téléchargement
                    if (!f.exists()) {
                        log.info("Le fichier " + resource.getHref() + " est absent, reprise de l'installation après interruption");
                        return true;
                    }
                }
                // Par sécurité, compare le contenu local du mainjar avec la version en ligne
                if (mainjar.isContentChanged(new File(jnlp.getMainJar().getHref()))) {
                    log.info("Nouvelle version de " + jnlp.getMainJar().getHref() + " détectée, reprise de l'installation après interruption");
                    return true;
                }

                log.info("L'application est à jour");
                return false;
            }
            catch (Exception e) {
                // An error here falls through to the final return true, so an install that cannot
                // be verified is updated.
                log.log(Level.WARNING, "Impossible de déterminer si l'application est à jour", e);
            }
        }

        // Also reached when no local descriptor can be read.
        return true;
    }

    /**
     * Sets jnlp.codebase before starting the application so its code sees the codebase actually in
     * use.
     */
    private void launch(JNLPDescriptor jnlp) {
        try {
            if (jnlp == null) {
                // Impossible de lire le fichier JNLP, essaie d'exécuter quand même avec les JARs installés
                log.info("Lancement de l'application sans mise à jour");
                System.setProperty("jnlp.codebase", "https://commodities.vendor.example/"); // URL par défaut si fichier JNLP inaccessible
                // Without a descriptor the application starts from a fixed main class loaded from
                // the jars in lib.
                run("com.garverel.axialfinance.Agritel", getDefaultClassloader());
            }
            else {
                // Exécute l'application avec les JARs les plus à jour
                System.setProperty("jnlp.codebase", jnlp.getCodebase());
                run(jnlp.getMainClass(), jnlp.getClassLoader());
            }
        }
        catch (Throwable t) {
            // Any Throwable, including one thrown inside the application's main, is logged and
            // shown with its stack trace, tabs widened to four spaces for the dialog.
            log.log(Level.SEVERE, "Erreur au lancement de l'application", t);
            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));
            String title = bundle.getString("message.error.launch.title");
            String message = bundle.getString("message.error.launch.body") + "\n\n" + out.toString().replace("\t", "    ");
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The macOS branch is tested before the Unix one because Commons Lang also counts Mac OS X as
     * Unix. One try covers every download, so the first IOException stops the remaining files and
     * is only logged.
     */
    private void upgradeExecutables(String codebase) {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                String files[] = {
                        "commodities-basic.exe",
                        "commodities-advanced.exe",
                        "commodities-basic-prep.exe",
                        "commodities-advanced-prep.exe"
                };
                for (String file : files) {
                    final File exefile = new File(file);
                    new URLResource(codebase, exefile.getName(), epochExecutedAt).update(exefile, null);
                }
            }
            else if (SystemUtils.IS_OS_MAC_OSX) {
                // The working directory is taken as two levels below the bundle's Contents folder;
                // nothing is updated unless Contents/MacOS is a directory there.
                File contentsDir = new File("../../");
                File macosDir = new File(contentsDir, "MacOS");
                if (macosDir.isDirectory()) {

                    // Contents/MacOS/JavaApplicationStub
                    File stubFile = new File(macosDir, "JavaApplicationStub");
                    URLResource resource = new URLResource(codebase, stubFile.getName(), epochExecutedAt);
                    if (resource.isContentChanged(stubFile)) {
                        log.info("Mise à jour du launcher macOS (Stub)...");
                        resource.update(stubFile, null);
                        // The stub is made executable again after being rewritten.
                        FileUtils.chmod("+x", stubFile.getAbsolutePath());
                    }

                    // Contents/Info.plist
                    File infoplistFile = new File(contentsDir, "Info.plist");
                    // The server name of Info.plist carries the jnlp.commodities.version property
                    // as a suffix, so each version fetches its own plist.
                    resource = new URLResource(codebase, infoplistFile.getName() + "." + System.getProperty("jnlp.commodities.version"), epochExecutedAt);
                    if (resource.isContentChanged(infoplistFile)) {
                        log.info("Mise à jour du launcher macOS (Info.plist)...");
                        resource.update(infoplistFile, null);
                    }
                }
            }
            else if (SystemUtils.IS_OS_UNIX) {
                File shfile = new File("commodities.sh");
                new URLResource(codebase, shfile.getName(), epochExecutedAt).update(shfile, null);
            }
        }
        catch (IOException e) {
            // L'erreur n'est traitée qu'en tant que warning
            log.log(Level.WARNING, "Une erreur est survenue pendant le téléchargement du fichier de lancement", e);

        }
    }

    /**
     * Télécharge les mises à jour des librairies (ressources téléchargeables)
     */
    private boolean upgradeLibraries(JNLPDescriptor jnlp) {
        // With no descriptor there is nothing to check, and the method reports true.
        if (jnlp == null)
            return true;
        log.info("Mise à jour détectée, vérification des " + jnlp.getResources().size() + " ressources de l'application...");
        ResourcesUpdater resourcesUpdater = new ResourcesUpdater(new File("."));
        for (JNLPResource resource : jnlp.getResources())
            resourcesUpdater.addResource(new URLResource(jnlp.getCodebase(), resource.getHref(), epochExecutedAt));

        // No progress window opens when no resource needs updating.
        if (!resourcesUpdater.hasUpdates())
            return false;

        UpdaterFrame frame = new UpdaterFrame(true, "axial", bundle);

        long totalLength = resourcesUpdater.getUpdateLength();
        // Size in megabytes truncated to two decimals: 1572864 bytes gives 1.5, 1000000 bytes
        // gives 0.95.
        log.info("Taille du téléchargement : " + (int) (totalLength / 1024f / 1024f * 100) / 100f + " M");
        // Opening event with no progress yet and the total size narrowed to int.
        frame.update(new DownloadEvent(null, 0, (int) totalLength, 0));

        boolean completed = resourcesUpdater.update(frame);
        // An incomplete download returns false without cleanup and without marking the window
        // done.
        if (!completed)
            return false;

        // Cleanup runs only after every resource completed.
        jnlp.cleanup();
        frame.done();
        return true;
    }

    /**
     * Installe le runtime Java indiqué dans le descripteur JNLP, sous Windows et macOS uniquement
     */
    private void upgradeRuntime(JNLPDescriptor jnlp) {
        // Runs on the daemon thread started by main, at the same time as the launch.
        if (!(SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_MAC))
            return;
        if (jnlp == null)
            return;
        JNLPResource runtime = jnlp.getJavaRuntime();
        // A descriptor with no runtime entry, or one without an href, only leads to a log message.
        if (runtime != null && runtime.getHref() != null) {
            JavaRuntime.install(runtime.getHref(), new File("jre"));
        }
        else {
            log.info("Package d'installation du JRE non spécifié dans le fichier JNLP pour ce système");
        }
    }

    /**
     * Searches the working directory for the descriptor and treats an empty file like a missing
     * one; a parse failure is logged and also gives null. Unlike upgrade, no codebase is set on
     * the result.
     */
    private JNLPDescriptor getLocalJNLPDescriptor() {
        File file = FileUtils.findFile(new File("."), "axialfinance-agritel.jnlp");
        if (file != null && file.length() > 0) {
            try {
                return new JNLPParser().parse(file);
            }
            catch (Exception e) {
                log.log(Level.WARNING, "Impossible de lire le descripteur JNLP local : " + file, e);
                return null;
            }
        }
        return null;
    }

    /**
     * Runs the application in this JVM with the given loader as context class loader on both the
     * calling thread and the event dispatch thread.
     */
    public void run(String mainclass, final ClassLoader loader) throws Exception {
        log.info("Lancement de l'application...");
        // Sets the new classloader to the thread
        Thread.currentThread().setContextClassLoader(loader);

        // Sets the new classloader to the EDT and pushes a new event queue
        SwingUtilities.invokeAndWait(() -> {
            Thread.currentThread().setContextClassLoader(loader);
            // invokeAndWait blocks until the event dispatch thread has taken the loader and the
            // new queue, so the application's first Swing calls already see them.
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue());
        });

        // Reflexive call to the mainclass
        Class<?> cls = loader.loadClass(mainclass);
        // Wrapping null in an Object array passes it as the single String[] argument rather than
        // as the varargs array itself, so the application's main receives args == null.
        cls.getMethod("main", String[].class).invoke(null, new Object[] { null });
    }

    /**
     * Loads classes from the lib directory, handing the current thread's context class loader to
     * DirectoryClassLoader.
     */
    public ClassLoader getDefaultClassloader() {
        return new DirectoryClassLoader(new File("lib"), Thread.currentThread().getContextClassLoader());
    }
}
