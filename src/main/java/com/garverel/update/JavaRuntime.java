/*
 * Installs and prunes Java runtimes kept as subfolders of one runtimes directory. install
 * downloads the archive next to its target, unpacks it into a .part folder and then renames that
 * folder to the target name. A complete-looking folder therefore appears only after unpacking
 * succeeded. cleanup later removes leftovers and older runtimes, keeping the newest folder and the
 * one holding the running JVM.
 */
package com.garverel.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installe l'environnement Java indiqué par le descripteur JNLP : une archive zip téléchargée puis
 * décompressée dans un sous-dossier (nommé d'après l'archive) du dossier des runtimes.
 */
public class JavaRuntime {

    private static final Logger log = Logger.getLogger(JavaRuntime.class.getName());

    /**
     * Télécharge et décompresse le runtime de l'URL donnée, sauf s'il est déjà installé.
     */
    public static void install(String href, File directory) {
        // Example: an href ending in /rt.zip gives filename rt.zip and target folder rt. An href
        // without a slash is used whole, because lastIndexOf returns -1 and the substring starts
        // at 0.
        String filename = href.substring(href.lastIndexOf('/') + 1);
        if (!filename.endsWith(".zip")) {
            log.warning("Package du JRE non pris en charge (zip attendu) : " + href);
            return;
        }
        File target = new File(directory, filename.substring(0, filename.length() - ".zip".length()));
        // An existing target folder counts as installed without any check of its contents. The
        // final rename is what makes this test reliable.
        if (target.isDirectory()) {
            log.info("Le JRE " + target.getName() + " est déjà installé");
            return;
        }
        File archive = new File(directory, filename);
        File temp = new File(directory, target.getName() + ".part");
        try {
            log.info("Téléchargement du JRE " + href);
            // The base URL is the href up to its last slash. The third argument is the current
            // time in seconds, narrowed to int, and no listener is passed.
            new URLResource(href.substring(0, href.lastIndexOf('/')), filename, (int) (System.currentTimeMillis() / 1000))
                    .download(archive, null);
            unzip(archive, temp);
            // Files.move without options throws if the target already exists, for instance after a
            // concurrent install. That IOException reaches the catch, which removes the temporary
            // folder.
            Files.move(temp.toPath(), target.toPath());
            log.info("JRE installé dans " + target);
        } catch (IOException e) {
            log.log(Level.WARNING, "Impossible d'installer le JRE " + href, e);
            delete(temp);
        } finally {
            // The archive is removed whether or not installation succeeded, so a failed attempt
            // downloads everything again next time.
            archive.delete();
        }
    }

    private static void unzip(File archive, File directory) throws IOException {
        // The canonical root lets the containment test below compare fully resolved paths.
        Path root = directory.getCanonicalFile().toPath();
        try (ZipFile zip = new ZipFile(archive)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                // normalize folds .. segments, so an entry such as ../x resolves outside root and
                // aborts the whole unzip.
                Path path = root.resolve(entry.getName()).normalize();
                if (!path.startsWith(root)) {
                    throw new IOException("Entrée hors du dossier cible : " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    Files.createDirectories(path.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        // Files.copy without options throws if the file exists, so a duplicate
                        // entry name aborts the unzip.
                        Files.copy(in, path);
                    }
                    // le zip ne garde pas les droits : les commandes de bin/ doivent rester exécutables
                    if ("bin".equals(path.getParent().getFileName().toString())) {
                        path.toFile().setExecutable(true);
                    }
                }
            }
        }
    }

    /**
     * Supprime du dossier des runtimes tout ce qui n'est ni le runtime le plus récent ni celui qui
     * exécute ce programme (restes d'installations interrompues compris).
     */
    public static void cleanup(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Picks the newest subfolder by modification time, skipping unfinished .part folders.
        // Plain files never qualify. If nothing qualifies, latest stays null and every entry that
        // does not hold java.home is deleted.
        File latest = null;
        for (File file : files) {
            if (file.isDirectory() && !file.getName().endsWith(".part")
                    && (latest == null || file.lastModified() > latest.lastModified())) {
                latest = file;
            }
        }
        Path javaHome = new File(System.getProperty("java.home")).toPath().toAbsolutePath().normalize();
        for (File file : files) {
            // javaHome.startsWith(file) keeps the folder that contains the running JVM, even when
            // java.home lies deeper inside it.
            if (!file.equals(latest) && !javaHome.startsWith(file.toPath().toAbsolutePath().normalize())) {
                log.info("Suppression du runtime inutilisé : " + file);
                delete(file);
            }
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty directories. A failed
     * delete is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
