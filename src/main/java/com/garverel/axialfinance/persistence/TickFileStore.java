package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Pays;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.logging.Logger;

/**
 * Base of the per-stock quote files: one file a stock, named U&lt;id&gt;&lt;extension&gt;, in a
 * folder per country of the stock's exchange under the store's directory (the layout that the
 * purge of temporary futures files walks).
 */
public abstract class TickFileStore {

    /**
     * Named after the concrete subclass, since getClass() is used rather than this class.
     */
    protected Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * One read/write lock per stock, held by this store instance; readers and writers of a stock's
     * file must go through it.
     */
    protected final LockRegistry locks = new LockRegistry();

    protected abstract String getExtension();

    protected abstract File getDirectory();

    /**
     * The stock's file; its folder is created if missing. A stock with no known country goes to
     * the folder "XX".
     */
    protected File fileFor(Stock stock) {
        Pays pays = (stock.getExchange() != null) ? stock.getExchange().getPays() : null;
        String country = (pays != null && pays.getCode() != null) ? pays.getCode() : "XX";
        File directory = new File(getDirectory(), country);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // For example, stock 42 with country code FR and extension ".q" gives FR/U42.q under the
        // store's directory.
        return new File(directory, "U" + stock.getId() + getExtension());
    }

    /**
     * Deletes the stock's file under the stock's write lock.
     */
    protected void deleteFile(Stock stock) {
        Lock lock = locks.lockFor(stock).writeLock();
        lock.lock();
        try {
            File file = fileFor(stock);
            // Checking existence first keeps a missing file from being reported as a failed
            // deletion.
            if (file.exists() && !file.delete()) {
                logger.warning("Impossible de supprimer le fichier " + file);
            }
        } finally {
            lock.unlock();
        }
    }
}
