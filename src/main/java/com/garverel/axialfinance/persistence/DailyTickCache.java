/*
 * Keeps each stock's daily price ticks in a file under the "daily" folder of the market data path
 * and reads and rewrites them through TickFile. Readers open the file fileFor gives for a stock,
 * filter its ticks and log any error, so callers get an empty list, null or an unchanged quote
 * instead of an exception. Writers remove a date range from the file, add the new ticks and save.
 * Every method that goes through fileFor is synchronized on the single shared instance, so those
 * calls never interleave on the same file. The class also derives period statistics into a
 * StockQuote, flags large close-to-close jumps and deletes some numbered files by name.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.actionsmarches.StockQuote;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commons.Tick;
import com.garverel.commons.TickFile;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class DailyTickCache extends TickFileStore
{

    /**
     * Built eagerly when the class loads, and the private constructor prevents any other instance,
     * so every caller shares this one lock.
     */
    private static final DailyTickCache INSTANCE = new DailyTickCache();

    private DailyTickCache()
    {
    }

    public static DailyTickCache getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected String getExtension()
    {
        return ".eod";
    }

    @Override
    protected File getDirectory()
    {
        // This folder is the root for each stock's file and for the sub-folders that
        // purgeUnvalidatedFiles scans.
        return new File(ContexteBourse.getDataPath(), "daily");
    }

    public List<Tick> getAllTicks(Stock stock)
    {
        // The earliest Date that can be represented, so the start bound keeps every tick; the end
        // bound is now, so ticks dated in the future are left out.
        Date startDate = new Date(Long.MIN_VALUE);
        return getTicksBetween(stock, startDate, new Date());
    }

	public List<Tick> getTicksSince(Stock stock, Date startDate)
	{
		return getTicksBetween(stock, startDate, new Date());
	}

    /**
     * Both bounds are inclusive: a tick dated exactly on startDate or endDate is kept.
     */
    public synchronized List<Tick> getTicksBetween(Stock stock,
                                                   Date startDate,
                                                   Date endDate)
    {
        List<Tick> ticks = new ArrayList<>();
        File file = fileFor(stock);
        // A missing or zero-length file gives an empty list without opening TickFile.
        if (file.exists() && file.length() > 0)
        {
            try
            {
                TickFile contents = new TickFile(file);
                // The second filter drops invalid ticks only for stocks of type ACT; for other
                // segment types, invalid ticks are returned as well.
                contents.getTicks().stream().
                                    filter(tick -> (!tick.getDate().before(startDate) && !tick.getDate().after(endDate))).
                                    filter(tick -> (tick.isValid() || !(stock.isType(SegmentType.ACT)))).
                                    forEach(ticks::add);
            }
            catch (Exception ex)
            {
                // Because ticks are added while the stream runs, a failure partway through returns
                // the ticks collected up to that point.
                logger.log(Level.SEVERE, "Erreur à la lecture des cours journaliers de la valeur " + stock, ex);
            }
        }
        return ticks;
    }

    /**
     * Recherche le dernier tick d'un fichier.
     */
    public synchronized Tick getLastTick(Stock stock)
    {
        File file = fileFor(stock);
        if (file.exists() && file.length() > 0)
        {
            try
            {
                TickFile contents = new TickFile(file);

                Collection<Tick> ticks = contents.getTicks();
                if (ticks.isEmpty())
                {
                    return null;
                }

                // Skipping size minus one elements leaves only the final element in the
                // collection's iteration order; for example, with 5 ticks it skips 4 and returns
                // the fifth.
                return ticks.stream().
                             skip(ticks.size() - 1).
                             findFirst().
                             orElse(null);
            }
            catch (Exception ex)
            {
                logger.log(Level.SEVERE, "Erreur à la lecture des cours journaliers de la valeur " + stock, ex);
            }
        }
        return null;
    }

    /**
     * Cette méthode remplit les informations concernant une periode donnée
     */
    public synchronized StockQuote fillPeriodStats(StockQuote quote,
                                                   Date startDate,
                                                   Date endDate)
    {
        // With a reversed range, the quote is returned untouched.
        if (startDate.after(endDate))
        {
            return quote;
        }

        Date startFormated = null;
        Date endFormated = null;
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();

        try
        {
            // Formatting and parsing back with the compact date format drops any part of the dates
            // that format does not keep, so the equals tests below can match tick dates exactly.
            String startDateString = PriceFormats.getCompactDate().format(startDate);
            startFormated = PriceFormats.getCompactDate().parse(startDateString);
            String endDateString = PriceFormats.getCompactDate().format(endDate);
            endFormated = PriceFormats.getCompactDate().parse(endDateString);
        }
        catch (ParseException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        boolean foundStart = false;
        boolean foundEnd = false;
        boolean works = false;
        boolean calculate = false;

        double startPrice = 0;
        double endPrice = 0;
        double highPrice = 0;
        // The running low starts at the largest double, so the first low it sees replaces it; the
        // running high starts at zero for the same reason.
        double price = Double.MAX_VALUE;

        File file = fileFor(quote.getStock());
        if (file.exists() && file.length() > 0)
        {
            try
            {
                TickFile contents = new TickFile(file);

                for (Tick tick : contents.getTicks())
                {
                    // Checking if Start date matches the value
                    if (tick.getDate().equals(startFormated))
                    {
                        // The start tick resets every accumulator, so ticks before it have no
                        // effect; both start and end prices begin at its close.
                        foundStart = true;
                        works = true;
                        startPrice = tick.getClose();
                        endPrice = tick.getClose();
                        price = tick.getLow();
                        highPrice = tick.getHigh();
                        minDate.setTime(tick.getDate());
                        maxDate.setTime(tick.getDate());
                    }
                    // Checking for the lowest and highest prices in this period
                    else if (tick.getDate().after(startFormated) && tick.getDate().before(endFormated))
                    {
                        // Both bounds are strict here, because the start and end ticks are handled
                        // by their own branches.
                        works = true;
                        endPrice = tick.getClose();
                        if (price > tick.getLow())
                        {
                            price = tick.getLow();
                            minDate.setTime(tick.getDate());
                        }
                        if (highPrice < tick.getHigh())
                        {
                            highPrice = tick.getHigh();
                            maxDate.setTime(tick.getDate());
                        }
                    }
                    // Checking if end date matches the tick
                    else if (tick.getDate().equals(endFormated))
                    {
                        endPrice = tick.getClose();
                        if (price > tick.getLow())
                        {
                            price = tick.getLow();
                            minDate.setTime(tick.getDate());
                        }
                        if (highPrice < tick.getHigh())
                        {
                            highPrice = tick.getHigh();
                            maxDate.setTime(tick.getDate());
                        }
                        foundEnd = true;
                        works = true;
                    }
                    // The period statistics can be filled once a tick of the period was found

                    if (!startFormated.after(endFormated) && works)
                    {
                        // Once any tick of the period is seen, calculate stays true for the rest
                        // of the loop.
                        calculate = true;
                    }
                }
            }
            catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        // Filling up the quote object
        if (foundStart)
        {
            quote.setBid(startPrice);
        }
        if (foundEnd)
        {
            quote.setAsk(endPrice);
        }
        if (calculate)
        {
            // If no tick matched the start date, startPrice stays 0 and the change is written as 0
            // rather than divided by zero.
            if (startPrice != 0)
            {
                quote.setLast((endPrice - startPrice) / startPrice);
            }
            else
            {
                quote.setLast(0);
            }
            // Worked example: start close 10 (low 9, high 11), middle close 11 (low 8, high 12),
            // end close 12 (low 11, high 13) give last 0.2, open 13, low 8, high (12-13)/13 ≈
            // -0.077 and close (12-8)/8 = 0.5.
            quote.setOpen(highPrice);
            quote.setLow(price);
            quote.setHigh((endPrice - highPrice) / highPrice);
            quote.setClose((endPrice - price) / price);
            // The start date receives the date of the highest high, and the end date receives the
            // date of the lowest low.
            quote.setStartDate(maxDate.getTime());
            quote.setEndDate(minDate.getTime());
        }
        return quote;
    }

    /**
     * Permet de mettre à jour les ticks journaliers
     */
    public synchronized void mergeTicks(Stock stock, List<Tick> ticks)
    {
        // Returning early also keeps get(0) below from failing on an empty list.
        if (ticks.isEmpty())
        {
            return;
        }

        File file = fileFor(stock);

        try
        {
            // The ticks are taken as sorted by date: the first and last give the range that is
            // cleared before all of them are added back in.
            Date startDate = ticks.get(0).getDate();
            Date endDate = ticks.get(ticks.size() - 1).getDate();

            TickFile contents = new TickFile(file);
            contents.remove(startDate, endDate);

            ticks.forEach(contents::add);

            contents.save();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Impossible d'écrire les ticks daily de la valeur " + stock, ex);
        }
    }

    /**
     * Permet d'effacer d'un seul coup toutes les données du daaily tick store de l'instrument.
     */
    public synchronized void deleteTicks(Stock stock)
    {
        File file = fileFor(stock);
        if (file.exists() && file.length() > 0)
        {
            // A zero-length file is left in place; only a non-empty file is deleted.
            file.delete();
        }
    }

    public synchronized void removeTicksBetween(Stock stock, Date startDate, Date endDate)
    {
        File file = fileFor(stock);
        if (file.exists() && file.length() > 0)
        {
            try
            {
                TickFile contents = new TickFile(file);
                contents.remove(startDate, endDate);
                contents.save();
            }
            catch (Exception ex)
            {
                logger.log(Level.SEVERE, "Impossible d'effacer les ticks daily de la valeur " + stock +
                                                 " entre " + startDate + " et " + endDate, ex);
            }
        }
    }

    /**
     * Permet de verifier la présence d'un saut de prix dans l'historique d'un instrument.
     */
    public boolean hasPriceJump(Stock stock)
    {
        // Goes through getTicksBetween, so it takes the same lock even though this method is not
        // synchronized.
        List<Tick> ticks = getAllTicks(stock);
        if (ticks.isEmpty())
        {
            return false;
        }

        // Walks backwards from the newest tick and compares each close with the one before it.
        int index = ticks.size();

        Tick current = ticks.get(index - 1);
        for (int i = index - 2; i >= 0; i--)
        {
            Tick previous = ticks.get(i);
            double jumpUp = previous.getClose() / current.getClose();
            double jumpDown = current.getClose() / previous.getClose();
            // A ratio above 1.75 either way is a jump: closes 10 then 18 give 1.8 and return true,
            // while 10 then 17 give 1.7 and do not. A zero close against a positive one gives an
            // infinite ratio and counts as a jump; two zero closes give NaN and do not.
            if (jumpUp > 1.75 || jumpDown > 1.75)
            {
                return true;
            }
            current = previous;

        }
        return false;
    }

    public void purgeUnvalidatedFiles(Set<String> directories)
    {
        for (String directory : directories)
        {
            // Each entry is a sub-folder name resolved against the daily folder; names that are
            // missing or are not directories are skipped.
            File indexDirectory = new File(getDirectory(), directory);
            if (indexDirectory.exists() && indexDirectory.isDirectory())
            {
                File[] files = indexDirectory.listFiles();
                if (files != null)
                {
                    for (File file : files)
                    {
                        // Only files whose names start with "U" are candidates.
                        if (file.getName().startsWith("U"))
                        {
                            int ext = file.getName().indexOf(".eod");
                            // ext must be above 2, so at least two characters sit between the "U"
                            // and the first ".eod": "U1234567.eod" gives ext 8, while "U5.eod"
                            // gives 2 and is skipped.
                            if (ext > 2)
                            {
                                try
                                {
                                    // Worked example: "U1234567.eod" parses 1234567, which is at
                                    // least 1000000, so the file is deleted; "U42.eod" parses 42
                                    // and is kept; a non-numeric middle part throws and is
                                    // skipped.
                                    int stockId = Integer.parseInt(file.getName().substring(1, ext));
                                    if (stockId >= 1000000)
                                    {
                                        file.delete();
                                    }
                                }
                                catch (NumberFormatException ex)
                                {
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
