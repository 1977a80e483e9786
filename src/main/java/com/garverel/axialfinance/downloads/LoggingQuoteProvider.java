/*
 * Wraps another QuoteProvider and logs start, end, tick count and elapsed time for each daily or
 * intraday download. A failure is logged as a warning and rethrown unchanged. Each result is fully
 * read into memory before it is returned, so the count is known and the wrapped iterator is closed
 * early. Dates in log lines are formatted in UTC.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.quotes.iterator.CollectionQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Un décorateur de {@link com.garverel.quotes.provider.QuoteProvider} avec des logs (info et warning).
 */
class LoggingQuoteProvider implements QuoteProvider {

    protected Logger logger = Logger.getLogger(getClass().getName());
    private final QuoteProvider provider;
    private String providerName = null;

    /**
     * Both constructors set this to UTC, so logged dates do not depend on the JVM's default zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS z");

    public LoggingQuoteProvider(QuoteProvider provider) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.provider = provider;
        // Without an explicit name, log lines use the wrapped class's simple name.
        this.providerName = provider.getClass().getSimpleName();
    }

    public LoggingQuoteProvider(QuoteProvider provider, String providerName) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.provider = provider;
        this.providerName = providerName;
    }

    @Override
    public QuoteIterator getEndOfDayQuotes(Stock stock, Date startDate, Date endDate) throws IOException {
        logger.info("Début du téléchargement des cours journaliers via " + this.providerName + " de  '" + stock.getName() +"' du " + dateFormat.format(startDate) + " au " + dateFormat.format(endDate));
        // The measured time covers reading every quote, because toCollectionIterator drains the
        // source before the stop time is taken.
        long start = System.currentTimeMillis();
        final CollectionQuoteIterator collectionQuoteIterator;
        try {
            collectionQuoteIterator = toCollectionIterator(provider.getEndOfDayQuotes(stock, startDate, endDate));
        } catch (IOException e) {
            logger.log(Level.WARNING, "Problème de téléchargement des cours journaliers via " + this.providerName + " de " + stock.getName() + " (du " + dateFormat.format(startDate) + " au " + dateFormat.format(endDate) + ")", e);
            throw e;
        }
        long stop = System.currentTimeMillis();
        logger.info("Fin du téléchargement des cours journaliers via " + this.providerName + " de " + stock.getName()  + " : " + collectionQuoteIterator.size() + " ticks en " + (stop - start) + "ms");
        return collectionQuoteIterator;
    }

    @Override
    public QuoteIterator getIntradayQuotes(Stock stock, Date startDate, Date endDate) throws IOException {
        logger.info("Début du téléchargement des cours intraday via " + this.providerName + " de  '" + stock.getName() +"' du " + dateFormat.format(startDate) + " au " + dateFormat.format(endDate));
        long start = System.currentTimeMillis();
        final CollectionQuoteIterator collectionQuoteIterator;
        try {
            collectionQuoteIterator = toCollectionIterator(provider.getIntradayQuotes(stock, startDate, endDate));
        } catch (IOException e) {
            logger.log(Level.WARNING, "Problème de téléchargement des cours intraday via " + this.providerName + " de " + stock.getName() + " (du " + dateFormat.format(startDate) + " au " + dateFormat.format(endDate) + ")", e);
            throw e;
        }
        long stop = System.currentTimeMillis();
        logger.info("Fin du téléchargement des cours intraday via " + this.providerName + " de " + stock.getName()  + " : " + collectionQuoteIterator.size() + " ticks en " + (stop - start) + "ms");
        return collectionQuoteIterator;
    }

    /**
     * A CollectionQuoteIterator is returned as is and left open. Any other iterator is copied into
     * a list and closed in the finally block, even if reading fails, and the copy is returned.
     */
    private CollectionQuoteIterator toCollectionIterator(QuoteIterator ticks) throws IOException {
        if (!(ticks instanceof CollectionQuoteIterator)) {
            QuoteIterator collected;
            try {
                collected = new CollectionQuoteIterator(QuoteIteratorUtils.toList(ticks));
            } finally {
                ticks.close();
            }
            ticks = collected;
        }
        return (CollectionQuoteIterator) ticks;
    }
}
