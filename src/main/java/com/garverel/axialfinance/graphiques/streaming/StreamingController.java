/*
 * Central entry point through which screens subscribe to and unsubscribe from feed topics on
 * whichever Streaming implementation has been set. getInstance lazily creates one shared
 * controller and uses reflection to pick a platform-specific subclass according to PlatformInfo.
 * Each subscribe method maps a screen's need (chart, dynamic table, order book, bid/ask, last
 * tick) to topic sets passed to Streaming.addTopic, mostly after isSubscribable and
 * isStockSupported checks. The unsubscribe methods remove the same sets and check only
 * isStockSupported. resetTopics rebuilds the subscriptions from open frames and the portfolio,
 * then tells registered listeners the stream is available; subscription calls are skipped while no
 * Streaming has been set.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphRegistry;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.Position2;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.Streaming;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.Configuration;

/**
 * API haut niveau d'abonnement aux flux.<br>
 * - Gère l'abonnement / désabonnement<br>
 * - Gère les listeners...<br>
 */
public class StreamingController {

    protected static StreamingController instance;
    /**
     * Copy-on-write, so notifyListeners can iterate while listeners are added or removed from
     * other threads; adding the same listener twice has no effect.
     */
    private final Set<StreamingChangeListener> listeners = new CopyOnWriteArraySet<>();
    // classe de souscription aux flux
    protected Streaming streaming;
    protected Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Backs isSubscribable through its cached per-stock subscription lookup.
     */
    private SubscriptionDao segments = new SubscriptionDao();

    /**
     * Synchronized so concurrent first calls build a single instance. The checks run in the order
     * DayByDay, platform, global, commodities, and the first match wins; each named class needs a
     * public no-argument constructor. A reflection failure becomes a RuntimeException and leaves
     * instance null, so the next call tries again.
     */
    public static synchronized StreamingController getInstance() {
        if (instance == null) {
            if (PlatformInfo.isDayByDay()) {
                // chargé dynamiquement
                try {
                    instance = (StreamingController) Class.forName("com.garverel.axialfinance.graphiques.flux.StreamingControllerDBD").newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else if (PlatformInfo.isPlatform()) {
                // chargé dynamiquement
                try {
                    instance = (StreamingController) Class.forName("com.garverel.platform.flux.StreamingControllerPlatform").newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else if (PlatformInfo.isGlobal()) {
                try {
                    instance = (StreamingController) Class.forName("com.garverel.options.graphiques.flux.StreamingControllerOptions").newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else if (PlatformInfo.isCommodities()) {
                // chargé dynamiquement
                try {
                    instance = (StreamingController) Class.forName("com.garverel.axialfinance.graphiques.flux.StreamingControllerAgritel").newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                instance = new StreamingController();
            }
        }
        return instance;
    }

    /**
     * Takes effect for all later calls; topics registered on the previous Streaming are not
     * carried over.
     */
    public void setStreaming(Streaming streaming) {
        this.streaming = streaming;
    }

    public Streaming getStreaming() {
        return streaming;
    }

    public boolean isStreamingOpen() {
        return streaming != null && streaming.isOpen();
    }

    public void closeStreaming() {
        // Only an open stream is closed, so calling this twice or before opening does nothing.
        if (streaming != null && streaming.isOpen()) {
            streaming.close();
        }
    }

    public void openStreaming() throws IOException {
        // With no Streaming set this returns silently, so callers must ask isStreamingOpen()
        // whether anything opened.
        if (streaming != null) {
            streaming.open();
        }
    }

    public void addListener(StreamingChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StreamingChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Réinscrit tous les abonnements aux topics (dans la plateforme).
     */
    public void resetTopics() {
        // nettoyage
        if (streaming != null) {
            streaming.clearTopics();
        }

        // Each open frame of these types gets onOpened(). Chart frames then also have the stocks
        // of all their panes subscribed to recap and last tick below.
        for (FrameType type : new FrameType[]{
                FrameType.GRAPHE,
                FrameType.TABDYN,
                FrameType.OPTIONS,
                FrameType.CARNET_TRADE,
                FrameType.CARNET_HISTO,
                FrameType.TRADES,
                FrameType.SCREENER,
                FrameType.PALMARES,
                FrameType.TICKFLOW,
                FrameType.FOREX_PERFO,
        }
                ) {
            for (BaseFrame frame : GraphRegistry.getInstance().getGraphs(type)) {
                frame.onOpened();
            }
        }
        // The cast requires every GRAPHE frame's content to be a ChartPanel.
        for (BaseFrame frame : GraphRegistry.getInstance().getGraphs(FrameType.GRAPHE)) {
            subscribeCollection(((ChartPanel) frame.getContent()).getPanes().collectStocks());
        }

        // portefeuille
        for (Position2 rawPosition : PortfolioController.getInstance().getPositions()) {
            // Each portfolio position gets the dynamic-table topic, still subject to
            // isSubscribable.
            subscribeTabDyn(rawPosition.getStock());
        }
        // valeurs suivies définie sur le portefeuille
        if (((Configuration) PreferencesStore.getInstance().getDataConfiguration()).getBoolean("liquidptf", false)) {
            PortfolioStocks.getInstance().addPortfolioStocks(ContexteBourse.getEcranPortfolio().getPortfolio());
            for (Stock stock : PortfolioStocks.getInstance().getStocks()) {
                subscribeLastTick(stock);
            }
        }
        // Listeners are told only after all topics have been registered again.
        notifyListeners();
    }

    protected void notifyListeners() {
        // A listener that throws is logged, and the remaining ones are still notified.
        for (StreamingChangeListener streamingChangeListener : listeners) {
            try {
                streamingChangeListener.onStreamingAdded(streaming);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Erreur lors de l'inscription des topics du flux", e);
            }
        }
    }

    public void subscribeChartStock(Stock stock) {
        if (isSubscribable(stock) && streaming != null && streaming.isStockSupported(stock)) {
            streaming.addTopic(stock, Streaming.TOPICS_GRAPH);
            streaming.addTopic(stock, Streaming.TOPICS_RECAP);
        }
    }

    /**
     * Souscription graphe et recap à tous les stocks d'un ensemble.
     *
     * @param stockSet
     */
    public void subscribeStocks(Set<Stock> stockSet) {

        // Unlike the single-stock methods this does not ask isStockSupported, so every stock
        // passing isSubscribable reaches addTopic.
        if (streaming != null) {
            for (Stock stock : stockSet) {
                if (isSubscribable(stock)) {
                    streaming.addTopic(stock, Streaming.TOPICS_GRAPH);
                    streaming.addTopic(stock, Streaming.TOPICS_RECAP);
                }
            }
        }
    }

    private void subscribeLastTick(Stock stock) {
        if (isSubscribable(stock) && streaming != null && streaming.isStockSupported(stock)) {
            // LastTick! is passed as its own one-element topic array; ReplayStreaming tests for
            // the same name when building trades.
            streaming.addTopic(stock, new String[]{"LastTick!"});
            streaming.addTopic(stock, Streaming.TOPICS_RECAP);
        }
    }

    public void subscribeTabDynPositions(List<Position2> positions) {
        for (Position2 p : positions) {
            Stock stock = p.getStock();
            // Positions skip isSubscribable; only isStockSupported filters them.
            if (streaming != null && streaming.isStockSupported(stock)) {
                streaming.addTopic(stock, Streaming.TOPICS_TABDYN);
            }
        }
    }

    /**
     * The order book takes three topic sets (book, recap and last tick), and unsubscribeCarnet
     * removes the same three.
     */
    public void subscribeCarnet(Stock stock) {
        if (isSubscribable(stock) && streaming != null && streaming.isStockSupported(stock)) {
            streaming.addTopic(stock, Streaming.TOPICS_CARNET);
            streaming.addTopic(stock, Streaming.TOPICS_RECAP);
            streaming.addTopic(stock, new String[]{"LastTick!"});
        }
    }

    public void subscribeRecapAndTick(Stock stock) {
        if (isSubscribable(stock) && streaming != null && streaming.isStockSupported(stock)) {
            streaming.addTopic(stock, Streaming.TOPICS_RECAP);
            streaming.addTopic(stock, new String[]{"LastTick!"});
        }
    }

    /**
     * Bid/ask adds LastTick!, AskPrice and BidPrice but no recap; unsubscribeBidAsk removes the
     * same three.
     */
    public void subscribeBidAsk(Stock stock) {
        if (isSubscribable(stock) && streaming != null && streaming.isStockSupported(stock)) {
            streaming.addTopic(stock, new String[]{"LastTick!"});
            streaming.addTopic(stock, new String[]{"AskPrice"});
            streaming.addTopic(stock, new String[]{"BidPrice"});
        }
    }

    /**
     * Souscription recap et dernier tick de tous les stocks d'une collection.
     */
    public void subscribeCollection(Collection<Stock> stocks) {
        // Each stock is checked on its own, so an unsupported or unsubscribable one is skipped
        // without stopping the loop.
        for (Stock stock : stocks) {
            if (isSubscribable(stock) && streaming != null && streaming.isStockSupported(stock)) {
                streaming.addTopic(stock, Streaming.TOPICS_RECAP);
                streaming.addTopic(stock, new String[]{"LastTick!"});
            }
        }
    }

    public void subscribeTabDynAll(List<Stock> stocks) {
        for (Stock stock : stocks) {
            subscribeTabDyn(stock);
        }
    }

    public void subscribeTabDyn(Stock stock) {
        if (isSubscribable(stock) && streaming != null && streaming.isStockSupported(stock)) {
            streaming.addTopic(stock, Streaming.TOPICS_TABDYN);
        }
    }

    /**
     * Support de l'ajout de simples Stocks ou de Recaps.
     *
     * @param recaps
     */
    public void subscribeGraphs(List recaps) {
        // Elements may be a Recap, whose stock is used, or a Stock; any other element type raises
        // ClassCastException.
        for (Object object : recaps) {
            Stock stock;
            if (object instanceof Recap) {
                stock = ((Recap) object).getStock();
            } else {
                stock = (Stock) object;
            }
            subscribeGraph(stock);
        }
    }

    public void subscribeGraph(Stock stock) {
        if (isSubscribable(stock) && streaming != null && streaming.isStockSupported(stock)) {
            streaming.addTopic(stock, Streaming.TOPICS_GRAPH);
            streaming.addTopic(stock, Streaming.TOPICS_RECAP);
        }
    }

    /**
     * Removal checks only isStockSupported, not isSubscribable, so a stock that no longer
     * qualifies can still be unsubscribed.
     */
    public void unsubscribeChartStock(Stock stock) {
        if (streaming != null && streaming.isStockSupported(stock)) {
            streaming.removeTopic(stock, Streaming.TOPICS_GRAPH);
            streaming.removeTopic(stock, Streaming.TOPICS_RECAP);
        }
    }

    public void unsubscribeCarnet(Stock stock) {
        if (streaming != null && streaming.isStockSupported(stock)) {
            streaming.removeTopic(stock, Streaming.TOPICS_CARNET);
            streaming.removeTopic(stock, Streaming.TOPICS_RECAP);
            streaming.removeTopic(stock, new String[]{"LastTick!"});
        }
    }

    /**
     * Public counterpart of the private subscribeLastTick, removing both topics it adds.
     */
    public void unsubscribeLastTick(Stock stock) {
        if (streaming != null && streaming.isStockSupported(stock)) {
            streaming.removeTopic(stock, new String[]{"LastTick!"});
            streaming.removeTopic(stock, Streaming.TOPICS_RECAP);
        }
    }

    public void unsubscribeBidAsk(Stock stock) {
        if (streaming != null && streaming.isStockSupported(stock)) {
            streaming.removeTopic(stock, new String[]{"LastTick!"});
            streaming.removeTopic(stock, new String[]{"AskPrice"});
            streaming.removeTopic(stock, new String[]{"BidPrice"});
        }
    }

    public void unsubscribeCollection(Collection<Stock> stocks) {
        for (Stock stock : stocks) {
            if (streaming != null && streaming.isStockSupported(stock)) {
                streaming.removeTopic(stock, Streaming.TOPICS_RECAP);
                streaming.removeTopic(stock, new String[]{"LastTick!"});
            }
        }
    }

    public void unsubscribeTabDynPositions(List<Position2> positions) {
        for (Position2 p : positions) {
            Stock stock = p.getStock();
            if (streaming != null && streaming.isStockSupported(stock)) {
                streaming.removeTopic(stock, Streaming.TOPICS_TABDYN);
            }
        }
    }

    public void unsubscribeTabDynAll(List<Stock> stocks) {
        for (Stock stock : stocks) {
            unsubscribeTabDyn(stock);
        }
    }

    public void unsubscribeGraphs(List recaps) {
        for (Object object : recaps) {
            Stock stock;
            if (object instanceof Recap) {
                stock = ((Recap) object).getStock();
            } else {
                stock = (Stock) object;
            }
            unsubscribeGraph(stock);
        }
    }

    public void unsubscribeGraph(Stock stock) {
        if (streaming != null && streaming.isStockSupported(stock)) {
            streaming.removeTopic(stock, Streaming.TOPICS_GRAPH);
            streaming.removeTopic(stock, Streaming.TOPICS_RECAP);
        }
    }

    public void unsubscribeTabDyn(Stock stock) {
        if (streaming != null && streaming.isStockSupported(stock)) {
            streaming.removeTopic(stock, Streaming.TOPICS_TABDYN);
        }
    }

    /**
     * A null stock, or one without a segment, is logged as SEVERE and refused. Otherwise the stock
     * qualifies when the DAO's cached lookup finds at least one subscription for it, or when its
     * id lies in the certificate range tested by StockClassifier.
     */
    protected boolean isSubscribable(Stock stock) {
        if (stock != null && stock.getSegment() != null) {
            return !segments.findCachedForStock(stock).isEmpty() || StockClassifier.isCertificateRange(stock.getId());
        } else {
            logger.log(Level.SEVERE, "Segment null dans " + stock);
            return false;
        }
    }

}
