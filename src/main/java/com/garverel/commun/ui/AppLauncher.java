package com.garverel.commun.ui;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Verrou de lancement : deux lancements simultanés de l'application se suivent au lieu de se
 * croiser. prepare() prend le verrou (en attendant au plus une minute qu'un autre lancement en
 * cours ait construit sa fenêtre), release() le rend une fois la fenêtre principale construite.
 * Le second lancement trouve alors la base déjà verrouillée et le signale. Le système rend le
 * verrou si le programme s'arrête avant release().
 */
public final class AppLauncher {

    private static final Logger logger = Logger.getLogger(AppLauncher.class.getName());

    private static final long WAIT_MS = 60_000L;

    private static RandomAccessFile file;
    private static FileLock lock;

    private AppLauncher() {
    }

    /** Prend le verrou de lancement ; sans effet s'il est déjà pris par ce programme */
    public static synchronized void prepare() {
        if (lock != null) {
            return;
        }
        try {
            file = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "axialfinance-launch.lock"), "rw");
            final long limit = System.currentTimeMillis() + WAIT_MS;
            while ((lock = file.getChannel().tryLock()) == null && System.currentTimeMillis() < limit) {
                Thread.sleep(200);
            }
            if (lock == null) {
                logger.warning("Un autre lancement est toujours en cours, on continue sans verrou");
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Verrou de lancement impossible", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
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
            lock = null;
            file = null;
        }
    }
}
