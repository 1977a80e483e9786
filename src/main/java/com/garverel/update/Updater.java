/*
 * Updates and starts a desktop application described by a JNLP descriptor in the working
 * directory. main sets the look and feel, the HTTPS socket factory and logging. Then, unless the
 * variant is a demo or a no-update flag is given, upgrade checks the remote descriptor against the
 * local one, refreshes the platform launchers and resources, and returns the descriptor to start
 * from. A daemon thread installs or prunes a bundled Java runtime while launch loads the main
 * class through the descriptor's class loader, or through the lib directory when no descriptor is
 * available. Every remote fetch in a run is given the same launch timestamp, taken in the
 * constructor.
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

public class Updater {

    private Logger log = Logger.getLogger(getClass().getName());
    private ResourceBundle bundle;
    /**
     * Seconds since the epoch at construction, truncated to int; it is captured once so every
     * URLResource created in this run receives the same value.
     */
    private int epochExecutedAt;

    public Updater() {
        // Messages come from the "updater" bundle for the default locale, found through this
        // class's loader; getString later throws MissingResourceException if a key is absent.
        bundle = PropertyResourceBundle.getBundle("updater", Locale.getDefault(), getClass().getClassLoader());
        epochExecutedAt = (int) (System.currentTimeMillis() / 1000); // Heure lancement GMT
    }

    public static void main(String[] args) {
        final long t0 = System.currentTimeMillis();

        try {
            // The look and feel is set before any Swing component exists; on failure the trace is
            // printed and the default look stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Installed before the first HTTPS connection, so every HttpsURLConnection opened later,
        // including descriptor and resource downloads, uses this factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(SocketFactories.getArianeCertificationAuthoritySocketFactory());

        List<String> params = new ArrayList<>(Arrays.asList(args));
        // Either spelling of the flag skips the upgrade step only; the runtime thread and the
        // launch still run.
        boolean update = !(params.contains("--noupdate") || params.contains("--no-update"));

        final Updater updater = new Updater();
        // init configures logging before any other method logs.
        updater.init();

        // The starting point is the descriptor already on disk, or null if it is missing, empty or
        // unreadable; demo variants and no-update runs launch with it unchanged.
        JNLPDescriptor jnlp = updater.getLocalJNLPDescriptor();
        if (!updater.isDemo()) {
            // upgrade may return null, in which case launch falls back to the lib directory class
            // loader.
            if (update) jnlp = updater.upgrade();
        }

        updater.log.info("Mise à jour terminée en " + (System.currentTimeMillis() - t0) + " ms");

        final JNLPDescriptor finalJnlp = jnlp;
        // Runtime install and cleanup of the jre directory run beside the launch rather than
        // before it, so startup does not wait for them.
        Thread th = new Thread(() -> {
            updater.upgradeRuntime(finalJnlp);
            JavaRuntime.cleanup(new File("jre"));
        }, "Java Runtime Update");
        // As a daemon this thread does not keep the JVM alive, so the runtime work can be cut off
        // when the application exits.
        th.setDaemon(true);
        th.start();

        updater.launch(jnlp);
    }

    public void init() {
        // Makes the working directory user-writable before logging is configured and before files
        // there are replaced.
        FileUtils.chmod("u+w", "./");
        LogConfiguration.configure();

        log.info("Northwind Updater, Copyright (C) 2006-" + Calendar.getInstance().get(Calendar.YEAR) + " Northwind");
        log.info(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        log.info(System.getProperty("java.vm.name") + " " + System.getProperty("java.version"));
        log.info("");
    }

    /**
     * Retourne le préfixe d'url pour obtenir les fichiers de la variante indiquée.
     */
    private String getCodeBase(String variant) {
        final String stage = "beta";

        // Resolution order is the environment variable for a local development server, then the
        // codebase stored in the local descriptor, then the public update server; e.g. variant
        // "pro" with neither of the first two yields the public prefix ending in "/beta/pro".
        if (System.getenv("AXIALDEV") != null) {
            return "http://localhost:8080/webupdate/" + stage + "/" + variant;
        }

        JNLPDescriptor jnlp = getLocalJNLPDescriptor();
        if (jnlp != null) {
            return jnlp.getCodebase();
        }
        return "https://update.northwind.example/" + stage + "/" + variant;
    }

    /**
     * Met à jour l'application et retourne le JNLP à jour. Renvoie null si le descripteur JNLP est absent ou illisible.
     */
    private JNLPDescriptor upgrade() {
        String variant = getVariant();
        log.info("variante: " + variant);

        String codebase = getCodeBase(variant);
        log.info("codebase: " + codebase);

        log.info("");

        // The descriptor name is built from the variant, e.g. "pro" gives axialfinance-pro.jnlp;
        // isUpdateRequired may replace this file before it is read below.
        File file = new File("axialfinance-" + variant + ".jnlp");

        // Vérifie si le descripteur JNLP à changé, arrête la mise à jour si la version java n'est pas compatible
        boolean update = isUpdateRequired(codebase, file);

        // Reading comes after isUpdateRequired, so when a newer compatible descriptor was
        // downloaded, this parses the replaced file.
        JNLPDescriptor jnlp = null;
        if (file.exists()) {
            try {
                jnlp = new JNLPParser().parse(file);
                // The codebase computed for this run overrides the one in the file, so resources
                // come from the same place as the descriptor.
                jnlp.setCodebase(codebase);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Impossible de lire le descripteur JNLP " + file.getName(), e);
                // Deleting the unreadable file makes the next run find no local descriptor, which
                // forces an update then; this run launches with null.
                file.delete();
                update = false;
            }
        }

        // Launchers are refreshed before resources; with a null descriptor upgradeLibraries does
        // nothing.
        if (update) {
            upgradeExecutables(codebase);
            upgradeLibraries(jnlp);
        }

        return jnlp;
    }

    /**
     * Decides whether launchers and resources must be refreshed, replacing the local descriptor as
     * a side effect. A remote descriptor that is newer or differs in content is downloaded to a
     * .temp sibling and parsed; it replaces the local file and yields true only when its Java
     * version is compatible, otherwise false keeps the old descriptor. When the descriptor is
     * unchanged, true means a listed resource is missing or the main jar differs remotely, as
     * after an interrupted install. A failure returns false in the first phase but true in the
     * second.
     */
    private boolean isUpdateRequired(String codebase, File file) {
        // Vérifie si une nouvelle version du descripteur JNLP est disponible
        File temp = new File(file.getParentFile(), file.getName() + ".temp");

        URLResource remoteDescriptor = new URLResource(codebase, file.getName(), epochExecutedAt);
        try {
            boolean descriptorChanged = remoteDescriptor.isNewer(file) || remoteDescriptor.isContentChanged(file);
            if (descriptorChanged) {
                log.info("Nouveau fichier JNLP détecté (" + file.getName() + ")");
                remoteDescriptor.update(temp, null);

                // Parse et vérifie la compatibilité de la version java
                JNLPDescriptor jnlp = new JNLPParser().parse(temp);
                jnlp.setCodebase(codebase);
                if (!jnlp.isJavaVersionCompatible()) {
                    log.warning("La version de Java requise par le nouveau descripteur JNLP (" + jnlp.getJavaVersion() + ") n'est pas compatible avec la version installée");
                    // Ne met pas à jour
                    return false;
                } else {
                    log.info("La compatibilité de la nouvelle version avec le système a été vérifiée");
                    FileUtils.replace(temp, file);
                    return true;
                }
            }
        } catch (Exception e) {
            log.log(Level.WARNING, "Impossible de vérifier le descripteur JNLP, mise à jour désactivée", e);
            // Ne met pas à jour
            return false;
        } finally {
            // Runs on every exit from the try, including the returns, so no .temp file is left
            // after the check.
            temp.delete();
        }

        // Vérifie que les ressources sont présentes et que la version du jar principal correspond au descriptif JNLP
        JNLPDescriptor jnlp = getLocalJNLPDescriptor();
        if (jnlp != null) {
            jnlp.setCodebase(codebase);
            URLResource mainjar = new URLResource(codebase, jnlp.getMainJar().getHref(), epochExecutedAt);
            try {
                // One missing file is enough to resume the install.
                for (JNLPResource resource : jnlp.getResources(true)) {
                    File f = new File(resource.getHref());
                    if (!f.exists()) {
                        log.info("Le fichier " + resource.getHref() + " est absent, reprise de l'installation après interruption");
                        return true;
                    }
                }

                if (mainjar.isContentChanged(new File(jnlp.getMainJar().getHref()))) {
                    log.info("Nouvelle version de " + jnlp.getMainJar().getHref() + " détectée, reprise de l'installation après interruption");
                    return true;
                }

                log.info("L'application est à jour");
                return false;
            } catch (Exception e) {
                log.log(Level.WARNING, "Impossible de déterminer si l'application est à jour", e);
                // tentative de mise à jour
                return true;
            }
        } else
            // Tentative de mise à jour
            return true;
    }

    /**
     * Starts the application on the calling thread; any Throwable from class loading or from the
     * application's main is logged and shown in a modal error dialog with the full stack trace,
     * tabs replaced by four spaces.
     */
    private void launch(JNLPDescriptor jnlp) {
        try {
            if (jnlp == null) {
                log.info("Lancement de l'application sans mise à jour");
                // Without a descriptor the main class name is fixed and classes come from the lib
                // directory.
                run("com.garverel.axialfinance.Start", getDefaultClassloader());
            } else {
                run(jnlp.getMainClass(), jnlp.getClassLoader());
            }
        } catch (Throwable t) {
            log.log(Level.SEVERE, "Erreur au lancement de l'application", t);

            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));

            String title = bundle.getString("message.error.launch.title");
            String message = bundle.getString("message.error.launch.body") + "\n\n" + out.toString().replace("\t", "    ");
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    private void upgradeExecutables(String codebase) {
        // One IOException ends the whole branch, so on Windows a failed download skips the
        // launcher files after it.
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                File batfile = new File("axialfinance.bat");
                new URLResource(codebase, batfile.getName(), epochExecutedAt).update(batfile, null);

                File exefile = new File("axialfinance.exe");
                new URLResource(codebase, exefile.getName(), epochExecutedAt).update(exefile, null);

                File exefile64 = new File("axialfinance64.exe");
                new URLResource(codebase, exefile64.getName(), epochExecutedAt).update(exefile64, null);

                File exefile64u = new File("axialfinance64u.exe");
                new URLResource(codebase, exefile64u.getName(), epochExecutedAt).update(exefile64u, null);
            } else if (SystemUtils.IS_OS_MAC_OSX) {
                // Two levels up from the working directory is taken as the bundle's Contents
                // directory; nothing happens when its MacOS subdirectory is missing.
                File contentsDir = new File("../../");
                File macosDir = new File(contentsDir, "MacOS");

                if (macosDir.isDirectory()) {
                    File stubFile = new File(macosDir, "JavaApplicationStub");
                    URLResource resource = new URLResource(codebase, stubFile.getName(), epochExecutedAt);
                    if (resource.isContentChanged(stubFile)) {
                        log.info("Mise à jour du launcher macOS (Stub)...");
                        resource.update(stubFile, null);
                        // The execute bit is reapplied after the stub is rewritten so the launcher
                        // stays runnable.
                        FileUtils.chmod("+x", stubFile.getAbsolutePath());
                    }

                    File infoplistFile = new File(contentsDir, "Info.plist");
                    resource = new URLResource(codebase, infoplistFile.getName(), epochExecutedAt);
                    if (resource.isContentChanged(infoplistFile)) {
                        log.info("Mise à jour du launcher macOS (Info.plist)...");
                        resource.update(infoplistFile, null);
                    }
                }
            } else if (SystemUtils.IS_OS_UNIX) {
                File shfile = new File("axialfinance.sh");
                new URLResource(codebase, shfile.getName(), epochExecutedAt).update(shfile, null);
            }
        } catch (IOException e) {
            log.log(Level.WARNING, "Une erreur est survenue pendant le téléchargement du fichier de lancement", e);
        }
    }

    /**
     * Returns true when there is no descriptor or the download completed, and false when nothing
     * needed updating or the download stopped early.
     */
    private boolean upgradeLibraries(JNLPDescriptor jnlp) {
        if (jnlp == null) {
            return true;
        }

        log.info("Mise à jour détectée, vérification des " + jnlp.getResources().size() + " ressources de l'application...");

        File installDir = new File(".");
        ResourcesUpdater resourcesUpdater = new ResourcesUpdater(installDir);
        for (JNLPResource resource : jnlp.getResources()) {
            // Hrefs that resolve outside the install directory, or to the directory itself, are
            // never queued for download.
            if (!isInsideFolder(installDir, resource.getHref())) {
                log.warning("Ressource ignorée, chemin hors du dossier d'installation : " + resource.getHref());
                continue;
            }
            resourcesUpdater.addResource(new URLResource(jnlp.getCodebase(), resource.getHref(), epochExecutedAt));
        }

        // No window is shown when every resource is already current.
        if (!resourcesUpdater.hasUpdates()) {
            return false;
        }

        URLResource mainjar = new URLResource(jnlp.getCodebase(), jnlp.getMainJar().getHref(), epochExecutedAt);
        // A changed main jar marks a new application version, and only then does the frame get
        // release notes.
        boolean upgrade = resourcesUpdater.isUpdated(mainjar);

        UpdaterFrame frame = new UpdaterFrame(!upgrade, "axial", bundle);

        if (upgrade) {
            // Release notes exist in French and English; any other language gets English.
            String lang = Locale.getDefault().getLanguage().equals("fr") ? "fr" : "en";
            String version = jnlp.getProperties().getProperty("axial.version");
            String variant = getVariant();

            URLResource changelog = new URLResource(jnlp.getCodebase() + "/changes/" + lang, "changelog.md", epochExecutedAt);
            String message = "";
            try {
                // A failed changelog fetch leaves the message empty, but the update goes on.
                message = new Changelog(changelog.getContent()).toUpdateMessage(variant);
            } catch (IOException e) {
                log.log(Level.WARNING, "Impossible d'obtenir les notes de mise à jour", e);
            }
            frame.setMessage("<h1>Axial Finance, " + bundle.getString("message.update") + " " + version + "</h1>\n" + message);
        }

        long totalLength = resourcesUpdater.getUpdateLength();
        // Size is shown in MiB truncated to two decimals, e.g. 1,500,000 bytes gives 1.4305 * 100
        // = 143.05, truncated to 143, printed as 1.43 M.
        log.info("Taille du téléchargement : " + ((int) (totalLength / 1024f / 1024f * 100f)) / 100f + " M");
        // An initial event with zero progress out of the total is sent before downloading starts.
        frame.update(new DownloadEvent(null, 0, (int) totalLength, 0));

        boolean completed = resourcesUpdater.update(frame);
        if (!completed) {
            return false;
        }

        // Nettoyage des jar obsolètes
        jnlp.cleanup();

        // The frame is closed out only after a complete download and cleanup of obsolete jars.
        frame.done();
        return true;
    }

    /**
     * Canonical paths resolve ".." and links before comparing; with base ".", "lib/a.jar" is
     * inside, "../a.jar" is outside, and "." equals the root so it is rejected. A null href or an
     * IOException also gives false.
     */
    private boolean isInsideFolder(File base, String href) {
        if (href == null) {
            return false;
        }
        try {
            File root = base.getCanonicalFile();
            File target = new File(base, href).getCanonicalFile();
            return target.toPath().startsWith(root.toPath()) && !target.equals(root);
        } catch (IOException e) {
            return false;
        }
    }

    private void upgradeRuntime(JNLPDescriptor jnlp) {
        // Only Windows and macOS get a bundled runtime; a null descriptor or one without a runtime
        // href just logs.
        if (!SystemUtils.IS_OS_WINDOWS && !SystemUtils.IS_OS_MAC) {
            return;
        }

        JNLPResource runtime = jnlp == null ? null : jnlp.getJavaRuntime();
        if (runtime != null && runtime.getHref() != null) {
            JavaRuntime.install(runtime.getHref(), new File("jre"));
        } else {
            log.info("Package d'installation du JRE non spécifié dans le fichier JNLP pour ce système");
        }
    }

    private JNLPDescriptor getLocalJNLPDescriptor() {
        File file = FileUtils.findFile(new File("."), "axialfinance*.jnlp");
        // A matching file of zero length counts as absent, and a parse failure also returns null,
        // so callers see either null or a parsed descriptor.
        if (file != null && file.length() > 0) {
            try {
                return new JNLPParser().parse(file);
            } catch (Exception e) {
                log.log(Level.WARNING, "Impossible de lire le descripteur JNLP local : " + file, e);
                return null;
            }
        } else
            return null;
    }

    private String getVariant() {
        // A jar in lib is preferred over a descriptor in the working directory.
        File file = FileUtils.findFile(new File("lib"), "axialfinance*.jar");
        if (file == null) file = FileUtils.findFile(new File("."), "axialfinance*.jnlp");
        if (file == null) {
            log.warning("Impossible de déterminer la variante");
            return null;
        } else
            return file.getName().substring("axialfinance-".length(), file.getName().indexOf("."));
    }

    private boolean isDemo() {
        String variant = getVariant();
        // A variant that cannot be found counts as demo, so upgrade is skipped when neither file
        // exists.
        return variant == null || variant.endsWith("-demo");
    }

    public void run(String mainclass, ClassLoader loader) throws Exception {
        log.info("Lancement de l'application...");
        // The context loader is set on the calling thread first, so the launched main runs with
        // the application loader.
        Thread.currentThread().setContextClassLoader(loader);

        // Applique aussi le classloader au thread Swing pour éviter une ClassCastException en multithread.
        SwingUtilities.invokeAndWait(() -> {
            Thread.currentThread().setContextClassLoader(loader);
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue());
        });

        Class<?> cls = loader.loadClass(mainclass);
        // main is static, so the receiver is null; the single array element passes a null String[]
        // as its arguments.
        cls.getMethod("main", String[].class).invoke(null, new Object[]{null});
    }

    public ClassLoader getDefaultClassloader() {
        // A loader over the lib directory, whose parent is the calling thread's current context
        // loader.
        return new DirectoryClassLoader(new File("lib"), Thread.currentThread().getContextClassLoader());
    }
}
