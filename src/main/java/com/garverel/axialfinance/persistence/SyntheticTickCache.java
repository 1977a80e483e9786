/*
 * Stores synthetic tick series, one gzip-compressed file per name and periodicity under
 * "synthetic/values" in the market data path. Each tick is written as six raw fields, with no
 * count or end marker, so readers loop until reading throws at the end of the stream. loadTicks
 * returns the ticks within a date range. saveTicks reads any existing series, splices the new
 * ticks over the range they cover and rewrites the whole file, or writes a new file and its
 * folders when none exists.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.commons.Tick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SyntheticTickCache
{

    /**
     * A single instance is shared through getInstance; its constructor is not private.
     */
    private Logger logger = Logger.getLogger(getClass().getName());
    private static SyntheticTickCache instance = new SyntheticTickCache();

    public static SyntheticTickCache getInstance()
    {
        return instance;
    }

    public List<Tick> loadTicks(String name,
                                Periodicite periodicite,
                                Date startDate,
                                Date endDate)
    {
        List<Tick> ticks = new ArrayList<>();
        File seriesFile = getSeriesFile(name, periodicite);
        if (seriesFile.exists() && seriesFile.length() > 0)
        {
            // Any exception ends the loop, including the end-of-stream one, and the ticks
            // collected up to that point are returned.
            try (ObjectInputStream inputs = new ObjectInputStream(new GZIPInputStream(new FileInputStream(seriesFile))))
            {
                while (true)
                {
                    Tick tick = readTick(inputs);
                    // Both bounds are inclusive.
                    if (!tick.getDate().before(startDate) && !tick.getDate().after(endDate))
                    {
                        ticks.add(tick);
                    }
                }
            }
            catch (Exception ex)
            {
                // On est sensé être sortir par une EOFException qui va être ingnorée.
            }
        }
        return ticks;
    }

    public void saveTicks(String name,
                          List<Tick> ticks,
                          Periodicite periodicite)
    {
        if (ticks.isEmpty())
        {
            return;
        }

        // The new ticks are taken as sorted: the first and last dates bound the range they
        // replace.
        Tick fromTick = ticks.get(0);

        File seriesFile = getSeriesFile(name, periodicite);
        if (seriesFile.exists() && seriesFile.length() > 0)
        {
            List<Tick> dailyTicks = new ArrayList<>();
            boolean dejaEcrits = false;

            Date startDate = fromTick.getDate();
            Date endDate = ticks.get(ticks.size() - 1).getDate();

            try (ObjectInputStream inputs = new ObjectInputStream(new GZIPInputStream(new FileInputStream(seriesFile))))
            {
                while (true)
                {
                    Tick tick = readTick(inputs);
                    // Existing ticks before the new range are kept in front.
                    if (tick.getDate().before(startDate))
                    {
                        dailyTicks.add(tick);
                    }
                    else if (tick.getDate().equals(startDate))
                    {
                        // On ne touche pas à ca, on remplace par les ticks en memoire
                        dailyTicks.addAll(ticks);
                        dejaEcrits = true;
                    }
                    else
                    {
                        // The first existing tick past the start inserts the new ticks before it.
                        // An existing tick inside the range up to endDate is then dropped, and
                        // only ticks after endDate are kept.
                        if (!dejaEcrits)
                        {
                            dailyTicks.addAll(ticks);
                            dejaEcrits = true;
                        }

                        if (tick.getDate().after(endDate))
                        {
                            dailyTicks.add(tick);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }

            // If the file had no tick on or after the start, the new ticks go at the end. Example:
            // existing dates 1 to 5 plus new 3 and 4 give 1, 2, new 3, new 4, 5.
            if (!dejaEcrits)
            {
                dailyTicks.addAll(ticks);
            }

            // The merged list replaces the whole file contents.
            writeTicks(seriesFile, dailyTicks);
        }
        else
        {
            writeTicksCreatingDirs(getSeriesFile(name, periodicite), ticks);
        }
    }

    private void writeTicks(File seriesFile,
                            List<Tick> ticks)
    {
        try
        {
            seriesFile.createNewFile();
            ObjectOutputStream outputs = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(seriesFile)));
            for (Tick tick : ticks)
            {
                writeTick(outputs, tick);
            }
            outputs.close();
        }
        catch (IOException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    private void writeTicksCreatingDirs(File serieFile,
                                        List<Tick> ticks)
    {
        // On commence par verifier l'existence du répertoire.
        if (!serieFile.getParentFile().exists())
        {
            // Creates missing parent folders so that the first save of a series can open its file.
            serieFile.getParentFile().mkdirs();
        }

        try (ObjectOutputStream outputs = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(serieFile))))
        {
            for (Tick tick : ticks)
            {
                writeTick(outputs, tick);
            }
        }
        catch (IOException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * The read order must match writeTick: date millis, volume, then open, high, low and close.
     */
    private Tick readTick(ObjectInputStream inputs) throws Exception
    {
        Tick tick = new Tick();
        tick.setDate(new Date(inputs.readLong()));
        tick.setVolume(inputs.readLong());
        tick.setOpen(inputs.readDouble());
        tick.setHigh(inputs.readDouble());
        tick.setLow(inputs.readDouble());
        tick.setClose(inputs.readDouble());

        return tick;
    }

    private void writeTick(ObjectOutputStream outputs,
                           Tick tick)
    {
        try
        {
            // An IOException on one tick is caught here, so the loop in the callers goes on to the
            // next tick.
            outputs.writeLong(tick.getDate().getTime());
            outputs.writeLong(tick.getVolume());
            outputs.writeDouble(tick.getOpen());
            outputs.writeDouble(tick.getHigh());
            outputs.writeDouble(tick.getLow());
            outputs.writeDouble(tick.getClose());
        }
        catch (IOException e)
        {
        }
    }

    private File getSeriesFile(String name,
                               Periodicite periodicite)
    {
        File storeDirectory = new File(ContexteBourse.getDataPath(), "synthetic/values");
        if (periodicite.isDaily())
        {
            // Daily series are named with the periodicity symbol, others with "I" plus the minute
            // count; for example, 15 minutes gives name-I15.
            return new File(storeDirectory, name + "-" + periodicite.getSymbol());
        }
        else
        {
            return new File(storeDirectory, name + "-I" + periodicite.getMinutes());
        }
    }
}
