/*
 * Supplies end-of-day quotes for a segment, a collection of stocks or a single stock, and chooses
 * the source each time. A segment of exchange 1 goes through the saved "ABC_FR" subscription. All
 * other requests use a GarveRel provider on the demo endpoint, authenticated with the stored
 * licence. The collection path groups stocks by segment, keeps only stocks found in the index
 * tables, and chains one iterator per segment. An optional listener is told which segments or
 * stocks were served as connected or pending. Exchange-wide and intraday requests throw
 * UnsupportedOperationException.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.persistence.DataSourceManager;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.quotes.iterator.ChainedQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.quotes.provider.BatchQuoteProvider;
import com.garverel.quotes.provider.GenericBatchQuoteProvider;
import com.garverel.quotes.provider.MarketQuoteProvider;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.quotes.provider.StockResolver;
import com.garverel.quotes.provider.abcbourse.ABCBourseQuoteProvider;
import com.garverel.quotes.provider.garverel.GarveRelQuoteProvider;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.dbutils.DbUtils;

/**
 * Gère le téléchargement des cours pour un stock, des cours pour des stocks ou pour toutes les stocks d'un segment.
 *
 * Choisit le provider à utiliser.
 *
 */
public class BatchDownloadQuoteProvider implements BatchQuoteProvider, MarketQuoteProvider {


    /**
     * Consulted only for the exchange-1 segment path.
     */
    private SubscriptionDao registry;
    /**
     * Optional; while null, no subscription notifications are sent.
     */
    private DownloadListener listener;
    private Logger logger = Logger.getLogger(getClass().getName());

    public BatchDownloadQuoteProvider() {
        this.registry = new SubscriptionDao();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The argument is discarded; the ABC provider gets its own resolver inside createProvider.
     */
    public void setResolver(StockResolver resolver) {
    }

    /**
     * Récupère les cours journaliers pour toutes les stocks d'un segment donné.
     *
     * Pour la bourse 1, les cours passent par l'abonnement ABC_FR ; pour les autres bourses,
     * par le service de démonstration.
     */
    @Override
    public QuoteIterator getEndOfDayQuotes(Segment segment, Date from, Date to) throws IOException {
        QuoteProvider quoteProvider = null;
        if (segment.getExchange().getId() == 1) {
            Abonnement abo = registry.findByType("ABC_FR");
            // createProvider returns null unless the subscription type starts with "ABC", which
            // leads to the pending branch below.
            quoteProvider = createProvider(abo);
        } else {
            String _userId = LicenseStore.getInstance().readLicense().getCode();
            GarveRelQuoteProvider provider = new GarveRelQuoteProvider();
            provider.setLicence(_userId);
            provider.setEndpoint("https://quotes.vendor.example/demo/quotes");
            quoteProvider = provider;

        }


        // The connected notification is sent before the provider is checked, with an empty
        // Abonnement.
        if (null!=listener)
        {
            Abonnement abo = new Abonnement();
            listener.addConnectedSubscription(segment, abo);
        }
        if (quoteProvider != null) {
            // A provider that serves whole segments is asked directly. Otherwise the segment's
            // stocks are loaded and passed to the collection overload, which uses the demo
            // endpoint whatever the exchange.
            if (quoteProvider instanceof MarketQuoteProvider) {
                logger.info("Téléchargement des cours du segment " + segment.getNom() + " (" + segment.getExchange().getNom() + ") via demo");
                return ((MarketQuoteProvider) quoteProvider).getEndOfDayQuotes(segment, from, to);
            } else {
                return getEndOfDayQuotes(StockRepository.getInstance().findStocksBySegment(segment), from, to);
            }
        } else {
            logger.info("Pas de quoteProvider pour la demo");
            if (null!=listener)
            {
                listener.addPendingSubscription(segment, new Abonnement());
            }
            return QuoteIteratorUtils.EMPTY_ITERATOR;
        }
    }

    /**
     * Télécharge les cours d'une collection de stock pour la période demandée.
     */
    @Override
    public QuoteIterator getEndOfDayQuotes(Collection<Stock> stocks, Date from, Date to) throws IOException {
       // Ordered by segment id, so the chained result yields segments in ascending id order. An
       // empty input gives an empty chain.
       Map<Segment, Collection<Stock>> segmentCollectionMap = groupBySegment(stocks);
       List<QuoteIterator> list = new ArrayList<>();
       for (Segment segment : segmentCollectionMap.keySet()) {
           Collection<Stock> subStocks = segmentCollectionMap.get(segment);
           QuoteProvider  quoteProvider = null;
           // The licence key is read again for each segment.
           String _userId = LicenseStore.getInstance().getLicenceKey();
           GarveRelQuoteProvider provider = new GarveRelQuoteProvider();
           provider.setLicence(_userId);
           provider.setEndpoint("https://quotes.vendor.example/demo/quotes");
           quoteProvider = provider;
           if (null!=listener)
           {
               listener.addConnectedSubscription(segment, new Abonnement());
           }

           if (quoteProvider != null) {
               // seules les valeurs présentes dans un indice sont téléchargées
               List<Stock> indexStocks = filterIndexedStocks(subStocks);
               logger.info("Téléchargement des cours de " + indexStocks.size() + " valeurs demo ");
               // Wraps the single-stock provider so that it serves the whole filtered list.
               list.add(new GenericBatchQuoteProvider(quoteProvider).getEndOfDayQuotes(indexStocks, from, to));
           } else {
               logger.info("Pas de quoteProvider pour la demo");
               if (null!=listener)
               {
                   listener.addPendingSubscription(stocks,new Abonnement());
               }
           }
       }


       // Consumers read the segment iterators one after another in map order.
       return new ChainedQuoteIterator(list);
    }

    /**
     * Télécharge les cours d'une stock pour une période donnée.
     */
    @Override
    public QuoteIterator getEndOfDayQuotes(Stock stock, Date from, Date to) throws IOException {
        QuoteProvider quoteProvider = null;
        // Always builds the demo provider, even for exchange-1 stocks.
        String _userId = LicenseStore.getInstance().getLicenceKey();
        GarveRelQuoteProvider provider = new GarveRelQuoteProvider();
        provider.setLicence(_userId);
        provider.setEndpoint("https://quotes.vendor.example/demo/quotes");
        quoteProvider = provider;
        if (null != listener) {
            listener.addConnectedSubscription(stock, new Abonnement());
        }

        if (quoteProvider != null) {
            logger.info("Téléchargement des cours de '" + stock.getName() + "' valeur demo ");
            return quoteProvider.getEndOfDayQuotes(stock, from, to);
        } else {
            logger.info("Pas de quoteProvider pour la demo");
            if (null != listener) {
                listener.addPendingSubscription(stock, new Abonnement());
            }
            return QuoteIteratorUtils.EMPTY_ITERATOR;
        }
    }

    public QuoteIterator getEndOfDayQuotes(Exchange marketXXX, Date from, Date to) {
        throw new UnsupportedOperationException("non implémenté");
    }

    /**
     * Non implémenté.
     */
    @Override
    public QuoteIterator getIntradayQuotes(Stock stockXXX, Date from, Date to) {
        throw new UnsupportedOperationException("non implémenté");
    }

    /**
     * Only subscription types starting with "ABC" yield a provider; any other type yields null.
     */
    private QuoteProvider createProvider(Abonnement abonnement) {
        String type = abonnement.getType();
        QuoteProvider quoteProvider = null;
        if (type.startsWith("ABC")) {
            ABCBourseQuoteProvider provider = new ABCBourseQuoteProvider(abonnement.getUsername());
            provider.setResolver(new StockResolver() {

                // One cache per created provider. A code that resolves to null is stored as null,
                // so it is looked up again on the next call.
                private Map<String, Stock> cache = new TreeMap<>();

                @Override
                public Stock resolve(String code)
                {
                    Stock myStock = cache.get(code);
                    if(null==myStock)
                    {
                        // ISIN lookups are limited to exchange 1, matching the only path that
                        // reaches this provider.
                        myStock = StockRepository.getInstance().findStockByIsin(1 /*exchangeId*/,code);
                        cache.put(code, myStock);
                    }
                    return myStock;
                }
            });
            quoteProvider = provider;
        }

        return quoteProvider;
    }

    private Map<Segment, Collection<Stock>> groupBySegment(Collection<Stock> stocks) {
        // The key comparator uses only the segment id, so distinct Segment objects with the same
        // id share one bucket. The HashSet drops repeated stocks.
        Map<Segment, Collection<Stock>> result = new TreeMap<>(Comparator.comparingInt(Segment::getId));
        for (Stock stock : stocks) {
            Collection<Stock> stockCollection = result.computeIfAbsent(stock.getSegment(), segment -> new HashSet<>());
            stockCollection.add(stock);
        }
        return result;
    }


    private List<Stock> filterIndexedStocks(Collection<Stock> stocks) {
        List<Stock> indexedStocks = new ArrayList<>();
        for (Stock stock : stocks) {
            if (isInIndex(stock)) {
                indexedStocks.add(stock);
            }
        }
        return indexedStocks;
    }

    /**
     * True when the stock's id appears in stock_indice, or when the stock is itself an index row
     * in indice. Any exception is logged and treated as not indexed. The connection and statement
     * are closed whatever the outcome.
     */
    private boolean isInIndex(Stock stock) {
        PreparedStatement statement = null;
        Connection connection = null;
        try {
            connection = DataSourceManager.getInstance().getDataSource("hello").getConnection();
            // The same id is bound to both placeholders, one for each side of the UNION.
            statement = connection.prepareStatement("SELECT ID_STOCK FROM stock_indice WHERE ID_STOCK=? UNION SELECT ID_STOCK FROM indice WHERE ID_STOCK=?");
            statement.setLong(1, stock.getId());
            statement.setLong(2, stock.getId());
            ResultSet resultSet = statement.executeQuery();
            return resultSet.next();
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            return false;
        } finally {
            DbUtils.closeQuietly(connection, statement, null);
        }
    }

}
