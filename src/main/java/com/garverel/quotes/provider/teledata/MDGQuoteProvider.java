/*
 * Loads daily and one-minute price histories through an MDGSession and returns them as chains of
 * QuoteIterator filters. Both public range methods call getQuotes, which builds the query string,
 * runs it while holding a lock shared by every provider on the same session, and converts the
 * table rows to Quote objects. The end-of-day path adds a WeekendQuoteFilter; the intraday path
 * shifts its range to 07:00 Sydney boundaries and adds a ForexQuoteFilter, both only for FRX
 * segments or exchange id 43. The quality sent with each request comes from the optional selector
 * and defaults to BEST.
 */
package com.garverel.quotes.provider.teledata;

import com.garverel.quotes.Quote;
import com.garverel.quotes.filter.ConsistencyQuoteFilter;
import com.garverel.quotes.filter.DateQuoteFilter;
import com.garverel.quotes.filter.DayQuoteFilter;
import com.garverel.quotes.filter.ForexQuoteFilter;
import com.garverel.quotes.filter.WeekendQuoteFilter;
import com.garverel.quotes.iterator.CollectionQuoteIterator;
import com.garverel.quotes.iterator.FilterQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.TimeRoundingQuoteIterator;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.teledata.TeledataQuality;
import com.garverel.streaming.teledata.TeledataQualitySelector;
import com.is_teledata.mdg.MDGObject;
import com.is_teledata.mdg.MDGSession;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fournisseur d'historiques Teledata MDG.
 */
public class MDGQuoteProvider implements QuoteProvider {

    protected Logger log = Logger.getLogger(getClass().getName());
    
    /**
     * Per-instance formatter, switched to UTC in the constructor; it formats the request range and
     * parses daily DATE_FIRST values.
     */
    private final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    // éviter les accès concurrents sur un objet MDGSession
    private static final Map<MDGSession, Lock> locks = new WeakHashMap<>();
    
    protected final MDGSession session;

    private TeledataQualitySelector qualitySelector;

    /**
     * Constructeur.
     *
     * @param session la session TELEDATA MDG.
     */
    public MDGQuoteProvider(MDGSession session) {
        // Without UTC, the day written into a request and the midnight read back from DATE_FIRST
        // would follow the JVM's default zone.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.session = session;
        // The map is a plain WeakHashMap, so every access goes through its monitor; a lock is
        // created only when the session has none yet, so all providers built on one session share
        // the same lock.
        synchronized(locks){
            if(!locks.containsKey(session)){
                locks.put(session, new ReentrantLock());
            }
        }
    }

    /**
     * Subclasses can override this to supply the session per call; this version throws an
     * IOException once the session is closed instead of sending a request.
     */
    protected MDGSession getSession() throws IOException {
        if (session.isClosed()) {
            throw new IOException("La session MDG est fermée");
        }
        return session;
    }

    /**
     * When no selector is set, requests use TeledataQuality.BEST.
     */
    public void setQualitySelector(TeledataQualitySelector qualitySelector) {
        this.qualitySelector = qualitySelector;
    }

    /**
     * renvoit les historiques journaliers de la valeur stock entre débutPlage et finPlage.
     *
     * @param stock la valeur
     * @param debutPlage le début de la période
     * @param finPlage la fin de la période (inclus)
     */
    @Override
    public QuoteIterator getEndOfDayQuotes(Stock stock, Date debutPlage, Date finPlage) throws IOException {
        // Daily bars for the range are wrapped in a CollectionQuoteIterator and passed through a
        // ConsistencyQuoteFilter and a DateQuoteFilter on the same range.
        QuoteIterator it = new FilterQuoteIterator(new ConsistencyQuoteFilter(), new DateQuoteFilter(debutPlage, finPlage), new CollectionQuoteIterator(getQuotes(stock, debutPlage, finPlage, "1D")));
        if (stock.isType(SegmentType.FRX) || stock.getExchangeId() == 43) {
            it = new FilterQuoteIterator(new WeekendQuoteFilter(), it);
        }
        return it;
    }

    /**
     * Renvoit les historiques intraday de la valeur stock entre debutPlage et finPlage.
     *
     * @param stock la valeur
     * @param debutPlage le début de la période
     * @param finPlage la fin de la période (inclus)
     */
    @Override
    public QuoteIterator getIntradayQuotes(Stock stock, Date debutPlage, Date finPlage) throws IOException {
        // For these stocks the range moves to 07:00 Sydney time: the start goes to the start's UTC
        // date, and the end goes to the day after the end's UTC date. With an end on UTC day D,
        // the end becomes 07:00 Sydney on D+1, which is 20:00 or 21:00 UTC on D.
        if (stock.isType(SegmentType.FRX) || stock.getExchangeId() == 43) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(finPlage);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            debutPlage = getForexOpenTime(debutPlage);
            finPlage = getForexOpenTime(cal.getTime());
        }
        // Minute bars go through consistency and day filtering first, then time rounding, then,
        // for the same stocks as above, the ForexQuoteFilter on the rounded bars.
        QuoteIterator it = new CollectionQuoteIterator(getQuotes(stock, debutPlage, finPlage, "1m"));
        it = new FilterQuoteIterator(new ConsistencyQuoteFilter(), new DayQuoteFilter(debutPlage, finPlage), it);
        it = new TimeRoundingQuoteIterator(it);
        if (stock.isType(SegmentType.FRX) || stock.getExchangeId() == 43) {
            it = new FilterQuoteIterator(new ForexQuoteFilter(), it);
        }
        return it;
    }

    /**
     * Only the UTC calendar date of the argument is kept and its time of day is discarded. The
     * Sydney calendar takes that year, month and day and is set to 07:00:00.000 local time, so the
     * returned instant is 21:00 UTC on the previous day at UTC+10, or 20:00 UTC at UTC+11.
     */
    public Date getForexOpenTime(Date date) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(date);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Australia/Sydney"));
        calendar.set(Calendar.YEAR, utc.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, utc.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, utc.get(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 7); // 7 heure du matin à Sydney
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The request is built before locking. The lock is fetched under the map's monitor and held
     * only for the remote call and the parsing, and the finally block releases it even when an
     * IOException is thrown.
     */
    public Collection<Quote> getQuotes(Stock stock, Date debutPlage, Date finPlage, String resolution) throws IOException {
        String request = getQuotesRequest(stock, debutPlage, finPlage, resolution);
        Lock lock;
        synchronized (locks) {
            lock = locks.get(session);
        }
        lock.lock();
        try {
            MDGObject tableau = MDGObject.getInstance(getSession(), request);
            if (tableau.getStatusCode() != 0) {
                String msg = tableau.getStatusMessage();
                if (msg.contains("|")) {
                    msg = msg.substring(0, msg.indexOf('|'));
                }
                throw new IOException("Impossible de récupérer les historiques " + resolution + " (" + stock.getName() + ") : " + msg + " (request: " + request + ")");
            }
            // Any resolution ending in 'm', such as "1m", is read as intraday with epoch-second
            // timestamps; "1D" reads DATE_FIRST strings.
            boolean intraday = resolution.endsWith("m");
            return parseQuotes(stock, tableau, intraday);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Renvoit l'URL pour récuperer les cours de début le début vers la fin.
     *
     * @param stock la valeur à étudier
     * @param debutPlage le début de la période
     * @param finPlage la fin de la période
     * @param resolution l'interval 1D (one day) ou 1m (one minute)
     */
    private String getQuotesRequest(Stock stock, Date debutPlage, Date finPlage, String resolution) {
        // A stock with a notation id is identified by that id alone; otherwise the market, the
        // ISIN and, when valid, the currency are sent.
        TeledataQuality qualite = (qualitySelector != null) ? qualitySelector.getQuality(stock) : TeledataQuality.BEST;
        StringBuilder sb = new StringBuilder();
        sb.append("prices/history_list?VERSION=2&FORMAT=0&BLOCKSIZE=ALL");
        sb.append("&CODE_RESOLUTION=").append(resolution);
        sb.append("&CODE_QUALITY_PRICE=").append(qualite.getId());
        String idNotation = stock.getId("ID_NOTATION");
        if (idNotation == null) {
            // Exchanges with ids 1 to 4 query the four market codes FR,BE,NL,PT together; any
            // other exchange uses its country code.
            sb.append("&CODE_MARKET=").append(isEuronext(stock.getExchange()) ? "FR,BE,NL,PT" : stock.getExchange().getPays().getCode());
            sb.append("&ISIN=").append(stock.getIsin());
            String devise = getCurrency(stock);
            if (devise != null) {
                sb.append("&ISO_CURRENCY=").append(devise);
            }
        } else {
            sb.append("&ID_NOTATION=").append(idNotation);
        }

        // Both bounds are sent as UTC days, so any time of day in the arguments is dropped; a
        // 07:00 Sydney boundary is written as the previous UTC day.
        sb.append("&DATETIME_TZ_START_RANGE=").append(DATE_FORMAT.format(debutPlage));
        sb.append("&DATETIME_TZ_END_RANGE=").append(DATE_FORMAT.format(finPlage));
        return sb.toString();
    }

    /**
     * GBX and USX are mapped to GBP and USD; null, or any code that java.util.Currency rejects,
     * yields null, and the request then carries no currency.
     */
    private String getCurrency(Stock stock) {
        String currency = stock.getDevise();
        if ("GBX".equals(currency)) {
            currency = "GBP";
        } else if ("USX".equals(currency)) {
            currency = "USD";
        }
        return currency == null || !isISOCurrency(currency) ? null : currency;
    }

    /**
     * Currency.getInstance throws for codes it does not know, and every exception is taken to mean
     * the code is not ISO.
     */
    private boolean isISOCurrency(String currency) {
        try {
            Currency.getInstance(currency);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean isEuronext(Exchange exchange) {
        return exchange.getId() >= 1 && exchange.getId() <= 4;
    }

    /**
     * Lit le tableau fourni en argument et renvoit la liste des historiques.
     *
     * @param stock la valeur fournie en paramètre pour laquelle on collecte les historiques
     * @param tableau le tableau MDG contenant les historiques.
     */
    private Collection<Quote> parseQuotes(Stock stock, MDGObject tableau, boolean intraday) {
        List<Quote> quotes = new ArrayList<>();
        // Reading starts at row 1; row 0 is never turned into a quote.
        for (int i = 1; i < tableau.getNumberOfRows(); i++) {
            Quote quote = new Quote();
            quote.setStock(stock);
            quote.setOpen(tableau.getFloatValue(i, "FIRST"));
            quote.setHigh(tableau.getFloatValue(i, "HIGH"));
            quote.setLow(tableau.getFloatValue(i, "LOW"));
            quote.setClose(tableau.getFloatValue(i, "LAST"));
            // Volume is parsed outside the try, so a non-numeric TOTAL_VOLUME throws
            // NumberFormatException out of the method instead of skipping the row.
            quote.setVolume(Long.parseLong(tableau.getRawValue(i, "TOTAL_VOLUME")));
            try {
                if (intraday) {
                    // DATETIME_FIRST is read as seconds since the epoch; multiplying by 1000 gives
                    // the milliseconds Date expects, so 60 becomes 60000.
                    quote.setDate(new Date(Long.parseLong(tableau.getRawValue(i, "DATETIME_FIRST")) * 1000));
                } else {
                    quote.setDate(DATE_FORMAT.parse((String) tableau.getValue(i, "DATE_FIRST")));
                }
            } catch (Exception ex) {
                String colonne = intraday ? "DATETIME_FIRST" : "DATE_FIRST";
                Object date = tableau.getValue(i, colonne);
                log.log(Level.SEVERE, "Impossible de lire la date du tick " + (intraday ? "intraday" : "daily " +i+ " sur " + tableau.getNumberOfRows() + " de '" + stock.getName() + "'") + " [" + colonne + "=" + date + "] : " + tableau.getRequest(), ex);
                continue;
            }
            quotes.add(quote);
        }
        return quotes;
    }
}
