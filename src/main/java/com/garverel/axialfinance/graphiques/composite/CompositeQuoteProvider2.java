/*
 * Serves quotes for composite instruments by deriving them from the quotes of their component
 * stocks. Both public methods look the requested stock up in CompositeInstrumentManager and fetch
 * each component's series from the wrapped provider into a map keyed by component id. They then
 * walk a sorted union of weekday dates. At each date, a binary search finds the tick in effect for
 * every component, those ticks go to the instrument's computeQuote, and the result is stamped with
 * that date. A stock that is not a composite yields an empty iterator.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.commons.Tick;
import com.garverel.quotes.Quote;
import com.garverel.quotes.iterator.CollectionQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeQuoteProvider2 implements QuoteProvider {
    /**
     * Underlying provider of the component stocks' quotes; each composite request calls it once
     * per non-null component.
     */
    private QuoteProvider provider;

    public CompositeQuoteProvider2(QuoteProvider provider) {


        this.provider = provider;
    }

    @Override
    public QuoteIterator getEndOfDayQuotes(Stock stock, Date from, Date to) throws IOException {
        CompositeInstrument compositeInstrument = CompositeInstrumentManager.getInstance().findById(stock.getId());
        if (compositeInstrument != null) {
            // The full history from the epoch to now is fetched, not just from..to, so early dates
            // in the range can fall back to component ticks older than from.
            final Map<Long, List<Quote>> ticksByStock = fetchEndOfDayQuotes(compositeInstrument);
            final List<Quote> quotes = buildEndOfDayQuotes(compositeInstrument, ticksByStock, from, to);
            return new CollectionQuoteIterator(quotes);
        }
        return QuoteIteratorUtils.EMPTY_ITERATOR;
    }

    @Override
    public QuoteIterator getIntradayQuotes(Stock stock, Date from, Date to) throws IOException {
        CompositeInstrument compositeInstrument = CompositeInstrumentManager.getInstance().findById(stock.getId());
        if (compositeInstrument != null) {
            // Intraday data is fetched only for from..to, so unlike the end-of-day path no tick
            // before from is available.
            final Map<Long, List<Quote>> ticksByStock = fetchIntradayQuotes(compositeInstrument, from, to);
            final List<Quote> quotes = buildIntradayQuotes(compositeInstrument, ticksByStock, from, to);
            return new CollectionQuoteIterator(quotes);
        }
        return QuoteIteratorUtils.EMPTY_ITERATOR;
    }

    /**
     * Construit les quotes fin de journee du composite, entre from et to.
     */
    private List<Quote> buildEndOfDayQuotes(CompositeInstrument instrument, Map<Long, List<Quote>> quotesByStock, Date from, Date to) {
        final List<Quote> result = new ArrayList<>();

        // With lists in ascending order, starting at the latest first date means every component
        // has a tick at or before each date. Null means some component has no quotes, or there are
        // no components, and the result is empty.
        final Date firstDate = latestFirstDate(quotesByStock);
        if (firstDate != null) {
            for (Date date : collectDates(quotesByStock, firstDate)) {
                final Map<Long, Tick> ticksMap = new HashMap<>();
                for (Long stockId : quotesByStock.keySet()) {
                    // The raw cast reads the Quote list as a Tick list; a component with fewer
                    // than two quotes gets a null entry in the map passed to computeQuote.
                    ticksMap.put(stockId, findTickAt((List<Tick>) (List) quotesByStock.get(stockId), date));
                }
                // The lookup runs for every collected date, but a quote is computed only for dates
                // within from..to inclusive, and a null quote from computeQuote is dropped.
                if (!date.before(from) && !date.after(to)) {
                    final Quote quote = instrument.computeQuote(ticksMap);
                    if (quote != null) {
                        quote.setDate(date);
                        result.add(quote);
                    }
                }
            }
            return result;
        }
        return new ArrayList<>();
    }

    private Collection<Date> collectDates(Map<Long, List<Quote>> quotesByStock, Date from) {
        // Keying a HashMap on the date merges dates shared by several components; the string
        // values are never read.
        Map<Date, String> datesMap = new HashMap<>();

        for (List<Quote> quotes : quotesByStock.values()) {
            for (Tick quote : (List<Tick>) (List) quotes) {
                // Saturday and Sunday ticks are skipped, as is any tick before from.
                if (isWeekday(quote.getDate()) && !quote.getDate().before(from)) {
                    datesMap.put(quote.getDate(), "");
                }
            }
        }

        ArrayList<Date> difficultList = new ArrayList<>(datesMap.keySet());
        // Ascending order makes the callers emit composite quotes chronologically.
        Collections.sort(difficultList);
        return difficultList;
    }

    /**
     * Retourne la plus tardive des dates des premiers quotes de chacune des
     * listes. Le resultat est null si une liste est vide.
     *
     * @param quotesByStock les listes de quotes
     * @return la date ou null si elle n'existe pas
     */
    private Date latestFirstDate(Map<Long, List<Quote>> quotesByStock) {
        Date result = null;
        // Assumes each list is in ascending date order, so get(0) is its earliest quote. Example:
        // components starting on day 3 and day 10 give day 10. An empty map returns null.
        for (List<Quote> quotes : quotesByStock.values()) {
            if (quotes.isEmpty()) {
                return null;
            } else {
                if (result == null || quotes.get(0).getDate().after(result)) {
                    result = quotes.get(0).getDate();
                }
            }
        }
        return result;
    }

    /**
     * Construit les quotes intra-day du composite, a partir de from.
     */
    public List<Quote> buildIntradayQuotes(CompositeInstrument instrument, Map<Long, List<Quote>> quotesByStock, Date from, Date to) {
        final List<Quote> result = new ArrayList<>();

        final Date firstDate = latestFirstDate(quotesByStock);
        if (firstDate != null) {
            for (Date date : collectDates(quotesByStock, firstDate)) {
                final Map<Long, Tick> ticksMap = new HashMap<>();
                for (Long stockId : quotesByStock.keySet()) {
                    ticksMap.put(stockId, findTickAt((List<Tick>) (List) quotesByStock.get(stockId), date));
                }
                // Only the lower bound is checked because the fetch already passed to as the upper
                // bound to the provider.
                if (!date.before(from)) {
                    final Quote quote = instrument.computeQuote(ticksMap);
                    if (quote != null) {
                        quote.setDate(date);
                        result.add(quote);
                    }
                }
            }
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * Recupere l'historique fin de journee de chacun des stocks, le stocke
     * dans une liste indexee sur les stockId
     *
     * @param instrument
     * @return map de liste de quotes indexee sur le id de stock
     * @throws IOException
     */
    private Map<Long, List<Quote>> fetchEndOfDayQuotes(CompositeInstrument instrument) throws IOException {
        final Collection<Stock> stocks = instrument.getComponents().values();
        final Map<Long, List<Quote>> result = new HashMap<>();
        for (Stock stock : stocks) {
            if (stock != null) {
                // Null components are skipped, and the key is the component's id, matching the
                // keys later given to computeQuote.
                final List<Quote> quotes = QuoteIteratorUtils.toList(provider.getEndOfDayQuotes(stock, new Date(0), new Date()));
                result.put(stock.getId(), quotes);
            }
        }
        return result;
    }


    private Map<Long, List<Quote>> fetchIntradayQuotes(CompositeInstrument instrument, Date from, Date to) throws IOException {
        final Collection<Stock> stocks = instrument.getComponents().values();
        final Map<Long, List<Quote>> result = new HashMap<>();
        for (Stock stock : stocks) {
            if (stock != null) {
                final List<Quote> quotes = QuoteIteratorUtils.toList(provider.getIntradayQuotes(stock, from, to));
                result.put(stock.getId(), quotes);
            }
        }
        return result;
    }

    private boolean isWeekday(Date date) {

        // The day of week is taken in the JVM's default time zone, so whether an instant counts as
        // a weekday depends on that setting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        boolean isSaturday = Calendar.SATURDAY == calendar.get(Calendar.DAY_OF_WEEK);
        boolean isSunday = Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK);

        return !(isSaturday || isSunday);
    }

    /**
     * Recherche par dichotomie le tick a la date donnee, ou a defaut un tick
     * voisin. Retourne null si la liste a moins de deux elements ou si la date
     * precede le premier tick.
     *
     * @param ticks
     * @param target
     * @return
     */
    private Tick findTickAt(List<Tick> ticks, Date target) {
        if (ticks == null || ticks.size() < 2) {
            return null;
        }

        int first = 0;
        int last = ticks.size() - 1;
        int current = 0;
        Date firstDate = ticks.get(first).getDate();
        Date lastDate = ticks.get(ticks.size() - 1).getDate();

        if (target.before(firstDate)) {
            return null;
        } else if (target.equals(firstDate)) {
            return ticks.get(first);
        } else if (!target.before(lastDate)) {
            return ticks.get(ticks.size() - 1);
        } else {
            Date currentDate = firstDate;

            // Binary search narrowing first..last around current: forward moves add the floor of
            // half the gap, backward moves subtract the ceiling. Example with dates 1,3,5,7,9 and
            // target 6: current goes 0 to 2 (date 5), then 3 (date 7). Because 7 is after 6, last
            // becomes 3, and with the gap under one step current drops to 2, so the tick dated 5
            // is returned.
            while (true) {
                if (target.equals(currentDate)) {
                    break;
                } else if (target.after(currentDate)) {
                    first = current;
                    if ((last - first) / 2.0 >= 1) {

                        current = current + (int) Math.floor((last - first) / 2.0);
                        currentDate = ticks.get(current).getDate();
                    } else {
                        // The target lies after current and no index remains between current and
                        // last, so current is the tick just before the target.
                        break;
                    }
                } else if (target.before(currentDate)) {
                    last = current;
                    if ((last - first) / 2.0 >= 1) {

                        current -= (int) Math.ceil((last - first) / 2.0);
                        currentDate = ticks.get(current).getDate();
                    } else {
                        // The target precedes current and no smaller step remains, so current
                        // steps back one to the tick before it.
                        current--;
                        break;
                    }
                }
            }
        }
        return ticks.get(current);
    }
    
}
