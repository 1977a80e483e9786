/*
 * Stores the intraday ticks of each stock in a gzip-compressed object-stream file, one fixed
 * record per tick, written newest first, and reads, merges, replaces or deletes them. Every public
 * tick method takes the stock's read or write lock from the inherited locks before touching the
 * file. The private helpers readTick, writeTick, writeTicksFile and createTicksFile take no lock
 * themselves and are only called while one is held. Readers rely on the newest-first order:
 * readLastTick takes the first record, and getTicksBetween stops at the first tick older than its
 * range. When a file exists, storing or inserting rereads every stored tick and rewrites the whole
 * file.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateFormats2;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IntradayTickStore extends TickFileStore {

    /**
     * Single shared instance, created when the class loads; the private constructor prevents any
     * other.
     */
    private static final IntradayTickStore instance;

    static {
        instance = new IntradayTickStore();
    }

    private IntradayTickStore() {
        super();
    }

    public static IntradayTickStore getInstance() {
        return instance;
    }

    @Override
    protected String getExtension() {
        return ".int";
    }

    @Override
    protected File getDirectory() {
        return new File(ContexteBourse.getDataPath(), "histo");
    }

    public List<Tick> getAllTicks(Stock stock) {
        logger.info("Lecture de tous les ticks intraday de " + stock.getName());
        // Long.MIN_VALUE as lower bound admits every stored date; ticks dated after the current
        // time are still excluded.
        return getTicksBetween(stock, new Date(Long.MIN_VALUE), new Date());
    }

    public List<Tick> getTicksSince(Stock stock, Date date) {
        return getTicksBetween(stock, date, new Date());
    }

    /**
     * Both bounds are inclusive. The result is sorted by Tick's natural ordering, so it comes back
     * oldest first although the file is newest first. On a read failure it returns what was
     * gathered before the failure and calls deleteFile for the stock once the read lock is
     * released.
     */
    public List<Tick> getTicksBetween(Stock stock, Date fromInclusive, Date toInclusive) {
        Lock lock = locks.lockFor(stock).readLock();
        boolean deleteAfter = false;
        File f = fileFor(stock);
        List<Tick> ticks = new ArrayList<Tick>();
        Tick tick;
        try {
            lock.lock();
            // A missing or empty file is skipped, since no stream header could be read from it.
            if (f.exists() && f.length() > 0) {
                // On lit tous les ticks et on garde ceux inclus dans la période
                try {
                    ObjectInputStream ois;
                    try (ObjectInputStream ois1 = new ObjectInputStream(new GZIPInputStream(new BufferedInputStream
                                    (new FileInputStream(f))))) {
                        ois = ois1;
                        while (true) {
                            tick = readTick(ois);
                            if (tick == null) {
                                break;
                            }
                            if (tick.getDate() == null || tick.getDate().before(fromInclusive) || tick.getDate().after(toInclusive)) {
                                // Because the file runs newest to oldest, the first tick older
                                // than fromInclusive means every later record is older too, so
                                // reading stops; ticks newer than toInclusive are merely skipped.
                                if (tick.getDate().before(fromInclusive)) {
                                    ois.close();
                                    break;
                                }
                                continue;
                            }
                            ticks.add(tick);
                        }
                    }
                } catch (Exception e) {
                    deleteAfter = true;
                    logger.log(Level.SEVERE, "Impossible de lire les cours intradays de la valeur " + stock, e);
                }
            }
        } finally {
            lock.unlock();
        }
        if (deleteAfter) {
            deleteFile(stock);
        }
        Collections.sort(ticks);
        return ticks;
    }

    /**
     * Returns the first record of the file, which is the newest tick given the newest-first
     * layout, or null when the file is missing, empty or unreadable.
     */
    private Tick readLastTick(Stock stock) {
        Lock lock = locks.lockFor(stock).readLock();
        boolean deleteAfter = false;
        File f = fileFor(stock);
        Tick tick = null;
        try {
            lock.lock();
            if (f.exists() && f.length() > 0) {
                try {
                    ObjectInputStream ois;
                    try (ObjectInputStream ois1 = new ObjectInputStream(new GZIPInputStream(new BufferedInputStream
                                    (new FileInputStream(f))))) {
                        ois = ois1;
                        tick = readTick(ois);
                    }
                } catch (Exception e) {
                    deleteAfter = true;
                    logger.log(Level.SEVERE, "Impossible de lire le last tick intraday de la valeur " + stock, e);
                }
            }
        } finally {
            lock.unlock();
        }
        if (deleteAfter) {
            deleteFile(stock);
        }
        return tick;
    }

    public Date getLastTickDate(Stock stock) {
        Tick tick = readLastTick(stock);
        if (tick != null) {
            return tick.getDate();
        }
        return null;
    }

    /**
     * Stored ticks strictly older than the earliest new tick and later than the retention start,
     * 3650 days back, are kept; every stored tick at or after that earliest date is replaced.
     * Example: stored 9:10, 9:05, 9:00 and new 9:05, 9:15 give the file 9:15, 9:05, 9:00. When a
     * file exists, the caller's list is left reversed. Read failures throw IllegalStateException
     * before anything is written.
     */
    public void storeTicks(Stock stock, List<? extends Tick> ticks) {
        Lock lock = locks.lockFor(stock).writeLock();
        try {
            lock.lock();
            if (ticks.isEmpty()) {
                return;
            }
            sortAndDedupeTicks(stock, ticks);
            // After sortAndDedupeTicks the first element is the oldest new tick, so its date marks
            // where stored ticks stop being kept.
            Tick firstTick = ticks.get(0);
            // Supprimer les ticks plus anciens que la période de référence
            File f = fileFor(stock);
            if (f.exists() && f.length() > 0) {
                List<Tick> storeTicks = new ArrayList<Tick>();
                Date firstTickDate = firstTick.getDate();
                Date store = getRetentionStartDate(stock, 3650);
                Tick tick;
                try {
                    ObjectInputStream ois;
                    try (ObjectInputStream ois1 = new ObjectInputStream(new GZIPInputStream(new BufferedInputStream
                                    (new FileInputStream(f))))) {
                        ois = ois1;
                        while (true) {
                            tick = readTick(ois);
                            if (tick == null) {
                                break;
                            }
                            if (tick.getDate().before(firstTickDate) && tick.getDate().after(store)) {
                                storeTicks.add(tick);
                            }
                        }
                        // Reversing the new ticks and prepending them keeps the whole list newest
                        // first, the order writeTicksFile writes as is.
                        Collections.reverse(ticks);
                        storeTicks.addAll(0, ticks);
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Impossible d'écrire les ticks intradays de la valeur " + stock, e);
                    throw new IllegalStateException("Impossible d'écrire les ticks intradays de la valeur " + stock, e);
                }
                // Reached only when the stored ticks were read, so the file is rewritten with
                // them and the new ticks.
                writeTicksFile(stock, storeTicks);
            } else {
                // Without a stored file no retention cut applies; createTicksFile writes the ticks
                // newest first.
                createTicksFile(stock, ticks);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Insert (et donc écrase le cas échéant) les ticks.
     */
    public void insertTicks(Stock stock, List<Tick> ticks) {
        // Unlike storeTicks, only stored ticks inside the new span from first to last date are
        // replaced; older and newer stored ticks are kept, and no retention cut is made.
        Lock lock = locks.lockFor(stock).writeLock();
        try {
            lock.lock();
            if (ticks.isEmpty()) {
                return;
            }
            sortAndDedupeTicks(stock, ticks);
            Tick firstTick = ticks.get(0);
            logger.info("Insert ticks intraday de " + stock + " (" + ticks.size() + " ticks)");
            File f = fileFor(stock);
            if (f.exists() && f.length() > 0) {
                List<Tick> storeTicks = new ArrayList<Tick>();
                Date firstTickDate = firstTick.getDate();
                Date lastTickDate = ticks.get(ticks.size() - 1).getDate();
                Tick tick;
                try {
                    ObjectInputStream ois;
                    try (ObjectInputStream ois1 = new ObjectInputStream(new GZIPInputStream(new BufferedInputStream
                                    (new FileInputStream(f))))) {
                        ois = ois1;
                        while (true) {
                            tick = readTick(ois);
                            if (tick == null) {
                                break;
                            }
                            if (tick.getDate().before(firstTickDate) || tick.getDate().after(lastTickDate)) {
                                storeTicks.add(tick);
                            }
                        }
                        // Le fichier va du plus récent au plus ancien : on remet l'ordre chronologique
                        Collections.reverse(storeTicks);
                        // idx stops at the first kept tick later than firstTickDate, so the new
                        // block goes in before it. Example: kept 9:00, 9:30 and new 9:10, 9:20
                        // stop at idx 1, giving 9:00, 9:10, 9:20, 9:30. If no kept tick is later,
                        // idx ends on the last index and the increment below moves it past the
                        // end; with nothing kept it stays 0.
                        int idx = 0;
                        boolean idxset = false;
                        for (int i = 0; i < storeTicks.size(); i++) {
                            Tick t = storeTicks.get(i);
                            // On positionne à l'index de cette date, et ainsi que les ticks seront ajoutés juste avant
                            idx = i;
                            if (t.getDate().after(firstTickDate)) {
                                idxset = true;
                                break;
                            }
                        }
                        if (!idxset && !storeTicks.isEmpty()) {
                            idx++;
                        }
                        storeTicks.addAll(idx, ticks);
                        // Back to newest first before writing, to match the layout the readers
                        // expect.
                        Collections.reverse(storeTicks);
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Impossible d'écrire les ticks intradays de la valeur " + stock, e);
                    throw new IllegalStateException("Impossible d'écrire les ticks intradays de la valeur " + stock, e);
                }
                writeTicksFile(stock, storeTicks);
            } else {
                createTicksFile(stock, ticks);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deletes the whole file without reading it; a missing file is left as is.
     */
    public void deleteAllTicks(Stock stock) {
        logger.info("Suppression de tous les ticks intraday de la valeur " + stock);
        Lock lock = locks.lockFor(stock).writeLock();
        try {
            lock.lock();
            File f = fileFor(stock);
            if (f.exists()) {
                f.delete();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Both bounds are inclusive. If reading fails partway, the ticks gathered so far are still
     * written, and when none were gathered writeTicksFile deletes the file.
     */
    public void deleteTicksBetween(Stock stock, Date fromInclusive, Date toInclusive) {
        logger.info("Suppression des ticks intraday de la valeur " + stock + " entre " + fromInclusive + " et " + toInclusive);
        Lock lock = locks.lockFor(stock).writeLock();
        try {
            lock.lock();
            // Lire tous les ticks et garder ceux hors de la période désirée
            File f = fileFor(stock);
            if (f.exists() && f.length() > 0) {
                Tick tick;
                List<Tick> storeTicks = new ArrayList<Tick>();
                try {
                    ObjectInputStream ois;
                    try (ObjectInputStream ois1 = new ObjectInputStream(new GZIPInputStream(new BufferedInputStream
                                    (new FileInputStream(f))))) {
                        ois = ois1;
                        while (true) {
                            tick = readTick(ois);
                            if (tick == null) {
                                break;
                            }
                            if (tick.getDate().before(fromInclusive) || tick.getDate().after(toInclusive)) {
                                storeTicks.add(tick);
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Impossible d'effacer les ticks intradays de la valeur " + stock + " entre " + fromInclusive + " et " + toInclusive, e);
                }
                writeTicksFile(stock, storeTicks);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Writes the list in the order given, so callers pass it newest first. A write failure is only
     * logged.
     */
    private void writeTicksFile(Stock stock, List<Tick> storeTicks) {
        // Réécrire le fichier avec les ticks donnés, ou le supprimer s'il n'y en a aucun
        File f = fileFor(stock);
        if (storeTicks.isEmpty()) {
            f.delete();
        } else {
            try {
                try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new BufferedOutputStream
                                (new FileOutputStream(f))))) {
                    for (Tick tick : storeTicks) {
                        writeTick(oos, tick);
                    }
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Impossible de réécrire le fichier " + f, e);
            }
        }
    }

    private void createTicksFile(Stock stock, List<? extends Tick> ticks) {
        // Créer le fichier, du tick le plus récent au plus ancien
        File f = fileFor(stock);
        // Parent folders are created here on first use; writeTicksFile does not do this and is
        // only reached when the file already exists.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        try {
            try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(f))))) {
                // Iterating backwards turns the ascending list from sortAndDedupeTicks into the
                // newest-first file order.
                for (int i = ticks.size() - 1; i >= 0; i--) {
                    writeTick(oos, ticks.get(i));
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Impossible de créer le fichier " + f, e);
        }
    }

    /**
     * Retourne la date de début de rétention des données.
     */
    private Date getRetentionStartDate(Stock stock, int periodDays) {
        Date store;
        // Midnight today in the stock's schedule time zone, moved back periodDays - 1 days: with
        // 3650 the window covers today plus the 3649 days before it.
        Calendar cal = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        cal.clear(Calendar.MILLISECOND);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MINUTE);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.DAY_OF_YEAR, -periodDays + 1);
        store = cal.getTime();
        return store;
    }

    private Tick readTick(ObjectInputStream ois) {
        Tick tick = new Tick();
        try {
            // Record layout: date as epoch milliseconds, volume, then open, high, low and close;
            // writeTick writes the same fields in the same order, and the two must stay in step.
            tick.setDate(new Date(ois.readLong()));
            tick.setVolume(ois.readLong());
            tick.setOpen(ois.readDouble());
            tick.setHigh(ois.readDouble());
            tick.setLow(ois.readDouble());
            tick.setClose(ois.readDouble());
            return tick;
        } catch (IOException e) {
            // Fin du fichier
        }
        // Any IOException yields null, not only end of stream, and every reading loop takes null
        // as the last record.
        return null;
    }

    private void writeTick(ObjectOutputStream oos, Tick tick) {
        try {
            oos.writeLong(tick.getDate().getTime());
            oos.writeLong(tick.getVolume());
            oos.writeDouble(tick.getOpen());
            oos.writeDouble(tick.getHigh());
            oos.writeDouble(tick.getLow());
            oos.writeDouble(tick.getClose());
        } catch (IOException e) {
            // A failed tick is logged and writing continues with the next one.
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Checks the order first and only sorts when a date goes backwards, so an already ordered list
     * keeps any duplicate times. Example: dates 10:05, 10:00, 10:00 are out of order; they sort to
     * 10:00, 10:00, 10:05, and the second 10:00 is removed, so the first tick of each time is
     * kept.
     */
    private void sortAndDedupeTicks(Stock stock, List<? extends Tick> ticks) {
        if (ticks.size() <= 1) {
            return;
        }
        boolean ordered = true;
        Date prev = ticks.get(0).getDate();
        for (int i = 1; i < ticks.size(); i++) {
            Date date = ticks.get(i).getDate();
            if (date.before(prev)) {
                ordered = false;
                logger.warning("Erreur ordre chrono ticks intraday : " + stock + "  :  " + DateFormats2.getDashDateTime().format(prev) + "/" + DateFormats2.getDashDateTime().format(date));
                break;
            }
            prev = date;
        }
        if (!ordered) {
            Collections.sort(ticks);
            Iterator<? extends Tick> it = ticks.iterator();
            long last = 0L;
            while (it.hasNext()) {
                // Eliminer les doublons sur l'heure
                Tick t = it.next();
                if (t.getDate().getTime() == last) {
                    it.remove();
                }
                last = t.getDate().getTime();
            }
        }
    }

    /**
     * Efface, dans les répertoires donnés, les fichiers U&lt;n&gt;.int dont le numéro n est &gt;= 1000000.
     *
     * @param units
     */
    public void purgeLargeFiles(Set<String> units) {
        // For each unit folder under the histo directory, the text between U and .int is parsed.
        // In U1234567.int, 1234567 reaches 1000000 and the file is deleted, while U42.int is kept.
        // idx > 2 needs at least two characters before .int, so U5.int is skipped, and numbers
        // beyond the int range fail to parse and are ignored.
        for (String unit : units) {
            File unitDir = new File(getDirectory(), unit);
            if (unitDir.exists() && unitDir.isDirectory()) {
                File[] fichiers = unitDir.listFiles();
                if (fichiers != null) {
                    for (File fichier : fichiers) {
                        if (fichier.getName().startsWith("U")) {
                            int idx = fichier.getName().indexOf(".int");
                            if (idx > 2) {
                                try {
                                    long taille = Integer.parseInt(fichier.getName().substring(1, idx));
                                    if (taille >= 1000000) {
                                        fichier.delete();
                                    }
                                } catch (NumberFormatException e) {
                                    // Nom non numérique : fichier ignoré
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
