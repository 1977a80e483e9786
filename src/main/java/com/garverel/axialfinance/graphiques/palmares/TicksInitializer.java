/*
 * Keeps a count, per stock id, of open daily and intraday quote requests, and starts a background
 * download only for stocks that need one. loadTicks counts each request, then filters its stocks
 * against the series and chart status held by QuoteSeriesManager. releaseTicks lowers the counts,
 * and refreshTicks does both, downloading only stocks whose count was zero beforehand. It is
 * registered as a streaming state listener at construction, records when the stream closes, and on
 * a reopen more than 10 seconds later reloads intraday quotes for every stock that still has
 * requests. Each download runs on a new thread of its own.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingState;
import com.garverel.streaming.StreamingStateListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;

/**
 * Singleton qui centralise les demandes de données de cours (ticks)
 * par valeur, en quotidien et en intraday.
 */
public class TicksInitializer implements StreamingStateListener {

    /**
     * Created eagerly when the class loads, so the private constructor registers the single
     * instance with the streaming dispatcher at that moment.
     */
    private static TicksInitializer instance = new TicksInitializer();

    // Compte les demandes de données par valeur
    private Bag dailyCounts = new HashBag();
    /**
     * Intraday counterpart of dailyCounts, keyed by stock id; the intraday filter and
     * resetIntradayTicks read it to tell whether a stock still has outstanding requests.
     */
    private Bag intradayCounts = new HashBag();

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Time of the last CLOSED event in milliseconds; it starts at 0, so the first OPEN received is
     * more than 10 seconds later and triggers a reset.
     */
    private long lastCloseTime;

    private TicksInitializer() {
        StreamingDispatcher.getInstance().addStateListener(this);
    }

    public static TicksInitializer getInstance() {
        return instance;
    }

    public void loadTicks(List<StockPeriod> downloadRequests) {
        logger.info("TicksInitializer : loadTicks de " + downloadRequests.size() + "  downloadRequests");
        // Counting happens inside collectDailyStocks before the filter runs, so the count grows
        // for every daily request even when its stock is filtered out and nothing is downloaded.
        final Set<Stock> dailyStocks = filterDailyDownloads(collectDailyStocks(downloadRequests));
        if (!dailyStocks.isEmpty()) {
            new Thread("downloadDailyTicks ") {
                public void run() {
                    QuoteSeriesManager.getInstance().loadDailyQuotes(dailyStocks);
                }
            }.start();
        }
        // Intraday requests take the same count-then-filter path, but their filter can also reload
        // a series that is already loaded.
        final Set<Stock> intradayStocks = filterIntradayDownloads(collectIntradayStocks(downloadRequests));
        if (!intradayStocks.isEmpty()) {
            new Thread("downloadIntradayTicks ") {
                public void run() {
                    QuoteSeriesManager.getInstance().loadIntradayQuotes(intradayStocks);
                }
            }.start();
        }
    }

    /**
     * Décompte les demandes de cours libérées
     *
     * @param downloadRequests demandes de téléchargement
     */
    public void releaseTicks(List<StockPeriod> downloadRequests) {
        for (Iterator<StockPeriod> iterator = downloadRequests.iterator(); iterator.hasNext();) {
            StockPeriod stockPeriod = iterator.next();
            if (stockPeriod.getPeriod().isDaily()) {
                // One copy is removed per request, matching the single add made when it was
                // counted; a period that is neither daily nor intraday was never counted and is
                // skipped.
                dailyCounts.remove(stockPeriod.getStock().getId(), 1);
            } else if (stockPeriod.getPeriod().isIntraday()) {
                intradayCounts.remove(stockPeriod.getStock().getId(), 1);
            }
        }
    }

    /**
     * Remplace les requetes de données temps réel par des nouvelles.
     */
    public void refreshTicks(List<StockPeriod> downloadRequests, List<StockPeriod> newRequests) {
        // Libérer les anciennes demandes
        for (Iterator<StockPeriod> iterator = downloadRequests.iterator(); iterator.hasNext();) {
            StockPeriod stockPeriod = iterator.next();
            Stock stock = stockPeriod.getStock();
            if (stockPeriod.getPeriod().isDaily()) {
                dailyCounts.remove(stock.getId(), 1);
            } else if (stockPeriod.getPeriod().isIntraday()) {
                intradayCounts.remove(stock.getId(), 1);
            }
        }
        // Lancer les nouveaux téléchargements
        final Set<Stock> dailyStocks = new HashSet<Stock>();
        final Set<Stock> intradayStocks = new HashSet<Stock>();

        // Unlike loadTicks, new requests are not checked against QuoteSeriesManager status here;
        // the count alone decides whether a stock is downloaded.
        for (Iterator<StockPeriod> iterator = newRequests.iterator(); iterator.hasNext();) {
            StockPeriod stockPeriod = iterator.next();
            Stock stock = stockPeriod.getStock();
            if (stockPeriod.getPeriod().isDaily()) {
                // The zero test comes before the add, so only the first new request for a stock
                // without outstanding requests queues it. For example, with one old and one new
                // daily request for stock A, the release drops A to 0, A is queued, and its count
                // returns to 1.
                if (dailyCounts.getCount(stock.getId()) == 0) {
                    dailyStocks.add(stock);
                }
                dailyCounts.add(stock.getId(), 1);
            } else if (stockPeriod.getPeriod().isIntraday()) {
                if (intradayCounts.getCount(stock.getId()) == 0) {
                    intradayStocks.add(stock);
                }
                intradayCounts.add(stock.getId(), 1);
            }
        }
        if (!dailyStocks.isEmpty()) {
            new Thread("downloadDailyTicks ") {
                public void run() {
                    QuoteSeriesManager.getInstance().loadDailyQuotes(dailyStocks);
                }
            }.start();
        }
        if (!intradayStocks.isEmpty()) {
            new Thread("downloadIntradayTicks ") {
                public void run() {
                    QuoteSeriesManager.getInstance().loadIntradayQuotes(intradayStocks);
                }
            }.start();
        }

    }

    /**
     * Returns the distinct daily stocks and, as a side effect, adds one to dailyCounts for each
     * daily request, duplicates included.
     */
    private Set<Stock> collectDailyStocks(List<StockPeriod> downloadRequests) {
        Set<Stock> dailyStocks = new HashSet<Stock>();
        for (Iterator<StockPeriod> iterator = downloadRequests.iterator(); iterator.hasNext();) {
            StockPeriod stockPeriod = iterator.next();
            if (stockPeriod.getPeriod().isDaily()){
                dailyStocks.add(stockPeriod.getStock());
                dailyCounts.add(stockPeriod.getStock().getId(), 1);
            }
        }
        return dailyStocks;
    }

    private Set<Stock> collectIntradayStocks(List<StockPeriod> downloadRequests) {
        Set<Stock> intradayStocks = new HashSet<Stock>();
        for (Iterator<StockPeriod> iterator = downloadRequests.iterator(); iterator.hasNext();) {
            StockPeriod stockPeriod = iterator.next();
            if (stockPeriod.getPeriod().isIntraday()) {
                intradayStocks.add(stockPeriod.getStock());
                intradayCounts.add(stockPeriod.getStock().getId(), 1);
            }
        }
        return intradayStocks;
    }

    /**
     * Keeps a stock for download when QuoteSeriesManager has no series for its id, when the series
     * has no daily status yet (the status is created first), or when that status is empty. A stock
     * whose status exists and is not empty is dropped.
     */
    private Set<Stock> filterDailyDownloads(Set<Stock> stocks) {
        Set<Stock> filter = new HashSet<Stock>();
        for (Iterator<Stock> iterator = stocks.iterator(); iterator.hasNext();) {
            Stock stock = iterator.next();
            if (QuoteSeriesManager.getInstance().getSeries(stock.getId()) != null) {
                ChartState status = QuoteSeriesManager.getInstance().getStatus(stock, Periodicite.DAILY);
                if (status != null) {
                    if (status.isEmpty())
                        filter.add(stock);
                } else {
                    QuoteSeriesManager.getInstance().createStatus(stock, Periodicite.DAILY);
                    filter.add(stock);
                }
            } else {
                filter.add(stock);
            }
        }
        return filter;
    }

    /**
     * Applies the daily rules to the one-minute status, plus one extra case for loaded series.
     */
    private Set<Stock> filterIntradayDownloads(Set<Stock> stocks) {
        Set<Stock> filter = new HashSet<Stock>();

        for (Iterator<Stock> iterator = stocks.iterator(); iterator.hasNext();) {
            Stock stock = iterator.next();
            if (QuoteSeriesManager.getInstance().getSeries(stock.getId()) != null) {
                ChartState status = QuoteSeriesManager.getInstance().getStatus(stock, Periodicite.UNE_MINUTE);
                if (status != null) {
                    // The count already includes this call's own increments from
                    // collectIntradayStocks, so 1 means no other request holds the stock and its
                    // loaded data is fetched again. With another outstanding request the count is
                    // 2 and the stock is skipped.
                    if (status.isEmpty())
                        filter.add(stock);
                    else if (status.isLoaded() && intradayCounts.getCount(stock.getId()) == 1) {
                        // seule demande en cours pour cette valeur : on recharge
                        filter.add(stock);
                    }
                } else {
                    QuoteSeriesManager.getInstance().createStatus(stock, Periodicite.UNE_MINUTE);
                    filter.add(stock);
                }
            } else {
                filter.add(stock);
            }
        }
        return filter;
    }

    /**
     * Only OPEN and CLOSED states have an effect; any other state is ignored.
     */
    public void streamingStateChanged(Streaming stream, StreamingState streamingState) {
        if (streamingState == StreamingState.OPEN) {
            // For example, closing at t and reopening at t+15000 ms gives 15000 > 10000 and a
            // reset, while a reopen at t+5000 ms keeps the current data.
            if (System.currentTimeMillis() - lastCloseTime > 10000) {
                // Réinitialisation sur réouverture du stream après une période de fermeture de plus de 10 secondes
                resetIntradayTicks();
            }
        } else if (streamingState == StreamingState.CLOSED) {
            lastCloseTime = System.currentTimeMillis();
        }
    }

    /**
     * Réinitialise les ticks des palmarès et des screeners
     */
    public void resetIntradayTicks() {
        logger.info("Réinitialisation des cours intraday des palmarès et screeners");
        final Set<Stock> intradayStocks = new HashSet<Stock>();
        // Walks the stock ids of QuoteSeriesManager's tick series and keeps those with at least
        // one intraday request; ids that StockRepository cannot resolve are left out.
        for (Iterator<Long> iterator = QuoteSeriesManager.getInstance().getTickSeries().keySet().iterator(); iterator.hasNext();) {
            Long stockId = iterator.next();
            if (intradayCounts.getCount(stockId) > 0) {
                Stock stock = StockRepository.getInstance().getStockById(stockId);
                if (stock!=null)
                    intradayStocks.add(stock);
            }
        }
        // The download thread is started even when no stock was kept.
        new Thread("downloadIntradayTicks ") {
            public void run() {
                QuoteSeriesManager.getInstance().loadIntradayQuotes(intradayStocks);
            }
        }.start();

    }
}
