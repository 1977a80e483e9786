package com.garverel.commun.ui;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Verrou de lancement, tenu de la première ligne de Start jusqu'à la fenêtre principale construite.
 * Start teste le verrou de la base (HsqlDatabase.isLocked) puis l'ouvre, et l'ouverture efface le
 * fichier de verrou : deux lancements rapprochés passeraient tous deux le test. Avec ce verrou, le
 * second attend que le premier ait ouvert la base, la trouve verrouillée et le signale. Le fichier
 * est dans le dossier temporaire, seul dossier connu avant la lecture de la configuration ; le
 * système rend le verrou si le programme s'arrête avant release().
 */
public final class AppLauncher {

    private static final Logger logger = Logger.getLogger(AppLauncher.class.getName());

    private static RandomAccessFile file;
    private static FileLock lock;

    private AppLauncher() {
    }

    /** Prend le verrou de lancement, en attendant la fin d'un lancement en cours ; sans effet s'il est déjà pris par ce programme */
    public static synchronized void prepare() {
        // Calling lock() twice from the same program on this file would throw
        // OverlappingFileLockException, which is not an IOException.
        if (lock != null) {
            return;
        }
        try {
            // "rw" creates the file if it is absent. The file is never deleted; only the lock on
            // it matters.
            file = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "axialfinance-launch.lock"), "rw");
            // Blocks until another process holding the lock releases it or stops.
            lock = file.getChannel().lock();
        } catch (IOException e) {
            // Sans verrou le lancement continue : seul le test de la base protège alors des lancements simultanés
            logger.log(Level.WARNING, "Verrou de lancement impossible", e);
        }
    }

    /** Rend le verrou de lancement */
    public static synchronized void release() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Libération du verrou de lancement impossible", e);
        } finally {
            // Cleared even after a failure so that a later prepare() takes the lock again.
            lock = null;
            file = null;
        }
    }
}
