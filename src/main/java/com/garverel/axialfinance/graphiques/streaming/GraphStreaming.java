/*
 * Publishes live quotes for composite instruments by deriving them from the quotes of their
 * component stocks. subscribe finds the composite, subscribes each non-null component on the
 * controller's current streaming and links the two in a pair of maps. processEvent receives
 * component events from the dispatcher and throttles one exchange; dispatchEvent then has each
 * linked composite recompute the affected value and publishes it. onCompositeChanged rewires
 * subscriptions when components change, while updatingId mutes dispatch for that composite. Each
 * component listed in stocksByStockId must have its composite in subscribersByStockId.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.composite.CompositeInstrumentManager;
import com.garverel.axialfinance.graphiques.composite.CompositeInstrumentRegistry;
import com.garverel.axialfinance.graphiques.composite.CompositeInstrument;
import com.garverel.axialfinance.graphiques.composite.ChartObserver;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;
import com.garverel.streaming.StreamingState;
import com.garverel.streaming.TopicMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

public class GraphStreaming extends Streaming implements StreamingListener, ChartObserver {

    /**
     * Maps a composite id to the component stocks subscribed on its behalf. unsubscribe and
     * updateStocks read it to know which topics to drop, so a composite with no entry is treated
     * as never subscribed.
     */
    private Map<Long, Collection<Stock>> stocksByStockId = new HashMap<>();
    /**
     * Maps a component stock id to the composites built on it, so dispatchEvent can fan one
     * component event out to every composite it affects.
     */
    private Map<Long, Collection<CompositeInstrument>> subscribersByStockId = new HashMap<>();

    /**
     * Only open and close change this flag; quotes arrive through the component streaming, so no
     * connection is made here.
     */
    private boolean open;
    /**
     * Holds the id of the composite being rebuilt by onCompositeChanged, or 0 when none is. It is
     * static, so every instance shares it, and dispatchEvent skips that composite while it is set.
     */
    private static AtomicLong updatingId = new AtomicLong(0);

    /**
     * Full set of topics requested on each component stock, whatever topic the composite itself
     * was subscribed for.
     */
    private static final String[] quoteTopics = {"LastPrice", "LastTime", "LastVolume", "OpenPrice", "PreviousClosePrice", "HighPrice", "LowPrice", "MinutesDelayed", "AskPrice", "AskTime", "BidPrice", "BidTime", "LastTick!"};

    /**
     * Maps a component stock id to a topic and then to the time in milliseconds of the last event
     * let through; only the one-per-second limit in processEvent uses it.
     */
    private Map<Long, Map<String, Long>> lastEventTimes = new HashMap<>();

    public GraphStreaming() {
        super(null);
        // Every quote topic maps to the single external topic QUOTE, and anything else maps to
        // none. processEvent relies on this to drop non-quote events.
        this.mapping = new TopicMapping() {
            @Override
            @Nonnull
            public String[] toExternalTopics(String topic) {
                if ("LastPrice".equals(topic) || "LastTick!".equals(topic) || "OpenPrice".equals(topic) || "HighPrice".equals(topic) || "LowPrice".equals(topic) || "AskPrice".equals(topic) || "AskTime".equals(topic) || "BidPrice".equals(topic) || "BidTime".equals(topic) || "LastTime".equals(topic) || "PreviousClosePrice".equals(topic) || "LastVolume".equals(topic) || "MinutesDelayed".equals(topic)) {
                    return new String[]{"QUOTE"};
                }
                return new String[0];
            }

            public String toAxialTopic(String topic) {
                return topic;
            }
        };
        // Registration in the constructor means each instance receives all dispatched streaming
        // events and composite changes as soon as it is built.
        StreamingDispatcher.getInstance().addEventListener(this);
        CompositeInstrumentRegistry.getInstance().addListener(this);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void open() throws IOException {
        this.open = true;
        notifyStateListeners(StreamingState.OPEN);
    }

    @Override
    public void close() {
        this.open = false;
        notifyStateListeners(StreamingState.CLOSED);
    }

    /**
     * The topic argument is not used: the composite is found by the stock's id, and all
     * quoteTopics are subscribed on each non-null component. Nothing happens when no composite has
     * that id. A repeat subscription replaces the stored component list, and current prices are
     * published at once.
     */
    protected synchronized void subscribe( Stock stock, String topic ) {
        CompositeInstrument compositeInstrument = CompositeInstrumentManager.getInstance().findById(stock.getId());

        if (compositeInstrument != null) {

            // Components are subscribed on whatever streaming StreamingController currently
            // returns, not on this one.
            Streaming streaming = StreamingController.getInstance().getStreaming();

            Collection<Stock> stocks = compositeInstrument.getComponents().values();
            Collection<Stock> stockList = new ArrayList<>();

            for (Stock s : stocks) {
                if (s != null) {
                    stockList.add(s);
                    streaming.addTopic(s, quoteTopics);

                    subscribersByStockId.computeIfAbsent(s.getId(), id -> new HashSet<>()).add(compositeInstrument);
                }
            }
            stocksByStockId.put(stock.getId(), stockList);
            notifyCurrentPrices(compositeInstrument);
        }
    }

    /**
     * Reverses subscribe. For each recorded component it drops the quote topics and removes the
     * first subscriber carrying this composite's id, then forgets the entry. An unknown id returns
     * without effect, and the topic argument is not used.
     */
    protected synchronized void unsubscribe( Stock stock, String topic ) {

        Streaming streaming = StreamingController.getInstance().getStreaming();
        Collection<Stock> stocks = stocksByStockId.get(stock.getId());

        if (stocks == null) return;

        for (Stock s : stocks) {
            streaming.removeTopic(s, quoteTopics);

            Collection<CompositeInstrument> instruments = subscribersByStockId.get(s.getId());
            for (Iterator<CompositeInstrument> itr = instruments.iterator(); itr.hasNext(); ) {
                // Subscribers are matched by id, not by reference.
                if (itr.next().getId() == stock.getId()) {
                    itr.remove();
                    break;
                }
            }
        }
        stocksByStockId.remove(stock.getId());
    }

    @Override
    public boolean isStockSupported( Stock stock ) {
        // Composites are served only for ids in the certificate range, the same test
        // ExcludedStockSelector uses to route stocks here.
        return StockClassifier.isCertificateRange(stock.getId());
    }

    public String getStockId( Stock stock ) {
        return String.valueOf(stock.getId());
    }

    @Override
    public void processEvent( StreamingEvent event ) {

        // Events for stocks in the certificate range, the range this class serves, are ignored, so
        // only component events trigger recomputation.
        if (StockClassifier.isCertificateRange(event.getStock().getId())) return;

        // Only topics that the mapping turns into QUOTE pass, and MinutesDelayed is among them.
        if (mapping.toExternalTopics(event.getTopic()).length > 0 || "MinutesDelayed".equals(event.getTopic())) {

            // place 43 : au plus un événement par seconde et par topic
            if (event.getStock().getExchange().getId() == 43) {

                // On this exchange only LastTick!, LastPrice and LastTime get through; every other
                // quote topic is dropped.
                if (!("LastTick!".equals(event.getTopic()) || "LastPrice".equals(event.getTopic()) || "LastTime".equals(event.getTopic()))) {
                    return;
                }
                // The first event for a stock and topic always passes and stamps the time; later
                // events pass only when they arrive more than 1000 ms after the last accepted one.
                // With events every 600 ms, 0 passes, 600 is dropped, 1200 passes, 1800 is dropped
                // (not above 2200) and 2400 passes. A dropped event does not move the stamp.
                Map<String, Long> topicMap = lastEventTimes.get(event.getStock().getId());
                if (topicMap == null) {
                    Map<String, Long> map = new HashMap<>();
                    map.put(event.getTopic(), System.currentTimeMillis());
                    lastEventTimes.put(event.getStock().getId(), map);
                }
                else {
                    Long l = topicMap.get(event.getTopic());
                    if (l != null) {
                        if (System.currentTimeMillis() <= l + 1000) {
                            return;
                        }
                        else {
                            topicMap.put(event.getTopic(), System.currentTimeMillis());
                        }
                    }
                    else {
                        topicMap.put(event.getTopic(), System.currentTimeMillis());
                    }
                }
            }
            dispatchEvent(event);
        }
    }

    /**
     * Fans a component event out to each composite that uses the component; a stock with no
     * subscribers does nothing. Each topic is answered by recomputing the matching value on the
     * composite. The value is published under the composite only when it is not NaN, so a
     * composite whose value cannot be computed sends nothing for it.
     */
    private void dispatchEvent( StreamingEvent event ) {

        Collection<CompositeInstrument> instruments = subscribersByStockId.get(event.getStock().getId());

        if (instruments != null) {

            // The loop holds the same monitor as subscribe, unsubscribe and onCompositeChanged,
            // which are the methods that change the subscriber sets.
            synchronized (this) {

                for (CompositeInstrument instrument : instruments) {

                    // Skips the composite that onCompositeChanged is rebuilding while its
                    // components are being swapped.
                    if (updatingId.get() != instrument.getId()) {

                        // notifyRecapChanges runs even when the last price is NaN, republishing
                        // whichever of open, low, high and previous close now differ from the
                        // composite's recap.
                        if (event.isTopic("LastPrice")) {

                            Double lastPrice = instrument.computeLastPrice();

                            if (!Double.isNaN(lastPrice)) {
                                notifyLastPrice(instrument, lastPrice);
                            }

                            notifyRecapChanges(instrument);
                        }
                        else if (event.isTopic("LastTick!")) {

                            Double lastPrice = instrument.computeLastPrice();

                            if (!Double.isNaN(lastPrice)) {
                                notifyMinutesAndLastTime(instrument);
                                notifyLastPrice(instrument, lastPrice);
                                notifyLastTick(instrument, event.getTrade().getDate(), lastPrice);
                            }

                            notifyRecapChanges(instrument);
                        }
                        else if (event.isTopic("OpenPrice")) {

                            Double openPrice = instrument.computeOpen();

                            if (!Double.isNaN(openPrice)) {
                                notifyListeners(instrument, "OpenPrice", openPrice);
                            }
                        }
                        else if (event.isTopic("HighPrice")) {

                            Double highPrice = instrument.computeHigh();

                            if (!Double.isNaN(highPrice)) {
                                notifyListeners(instrument, "HighPrice", highPrice);
                            }
                        }
                        else if (event.isTopic("LowPrice")) {

                            Double lowPrice = instrument.computeLow();

                            if (!Double.isNaN(lowPrice)) {
                                notifyListeners(instrument, "LowPrice", lowPrice);
                            }
                        }
                        else if (event.isTopic("AskPrice")) {

                            Double askPrice = instrument.computeAskPrice();

                            if (!Double.isNaN(askPrice)) {
                                notifyListeners(instrument, "AskPrice", askPrice);
                            }
                        }
                        else if (event.isTopic("AskTime")) {
                            // Ask and bid times are not computed by the composite; they are the
                            // latest such date among its components.
                            notifyAskTime(instrument);
                        }
                        else if (event.isTopic("BidPrice")) {

                            Double bidPrice = instrument.computeBidPrice();
                            if (!Double.isNaN(bidPrice)) {
                                notifyListeners(instrument, "BidPrice", bidPrice);
                            }
                        }
                        else if (event.isTopic("BidTime")) {
                            notifyBidTime(instrument);
                        }
                        else if (event.isTopic("LastTime")) {
                            // LastTime and MinutesDelayed both rerun the combined delay and
                            // last-time scan.
                            notifyMinutesAndLastTime(instrument);
                        }
                        else if (event.isTopic("PreviousClosePrice")) {

                            double previousClose = instrument.computePreviousClose();
                            if (!Double.isNaN(previousClose)) {
                                notifyListeners(instrument, "PreviousClosePrice", previousClose);
                            }
                        }
                        else if (event.isTopic("MinutesDelayed")) {
                            notifyMinutesAndLastTime(instrument);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes open, low, high and previous close, skipping NaN values, and publishes only those
     * that differ from the composite's recap. If the recap's previous close reads NaN, as after
     * the reset in onCompositeChanged, NaN compares unequal to every number, so the next non-NaN
     * previous close is always published.
     */
    private void notifyRecapChanges( CompositeInstrument instrument ) {

        Recap recap = RecapRepository.getInstance().getRecap(instrument);

        Double open = instrument.computeOpen();

        if (!Double.isNaN(open) && recap.getOpen() != open) {
            notifyListeners(instrument, "OpenPrice", open);


        }
        Double low = instrument.computeLow();

        if (!Double.isNaN(low) && recap.getLow() != low) {
            notifyListeners(instrument, "LowPrice", low);
        }

        Double high = instrument.computeHigh();

        if (!Double.isNaN(high) && recap.getHigh() != high) {
            notifyListeners(instrument, "HighPrice", high);
        }

        Double previousClose = instrument.computePreviousClose();

        if (!Double.isNaN(previousClose) && recap.getPreviousClose() != previousClose) {
            notifyListeners(instrument, "PreviousClosePrice", previousClose);
        }
    }

    /**
     * Snapshot pushed after subscribing and after a composite change: last, ask and bid prices
     * where not NaN, then delay and last time. Open, high, low and previous close are not part of
     * it.
     */
    private void notifyCurrentPrices( CompositeInstrument compositeInstrument1 ) {

        double lastPrice = compositeInstrument1.computeLastPrice();
        if (!Double.isNaN(lastPrice)) notifyLastPrice(compositeInstrument1, lastPrice);

        double askPrice = compositeInstrument1.computeAskPrice();
        if (!Double.isNaN(askPrice)) {
            notifyListeners(compositeInstrument1, "AskPrice", askPrice);
        }

        double bidPrice = compositeInstrument1.computeBidPrice();
        if (!Double.isNaN(bidPrice)) {
            notifyListeners(compositeInstrument1, "BidPrice", bidPrice);
        }

        notifyMinutesAndLastTime(compositeInstrument1);
    }

    private void notifyLastPrice( CompositeInstrument compositeInstrument1, double lastPrice ) {
        notifyListeners(compositeInstrument1, "LastPrice", lastPrice);
    }

    private void notifyLastTick( CompositeInstrument compositeInstrument1, Date lastTickDate, double lastTickPrice ) {
        // The synthetic trade is attributed to the composite and has volume 0.
        Trade tick = new Trade(compositeInstrument1, lastTickDate, lastTickPrice, 0);
        notifyListeners(compositeInstrument1, "LastTick!", tick);
    }

    /**
     * Scans non-null components for the largest minutes delayed and the latest last-trade date.
     * The delay is published only when it exceeds the composite recap's current delay, so this
     * method can raise it but not lower it. Components at 0 and 15 against a recap of 0 send 15,
     * and a later return to 0 and 0 sends nothing. The last time is sent only for a date after the
     * epoch.
     */
    private void notifyMinutesAndLastTime( CompositeInstrument compositeInstrument ) {

        Date latestDate = null;
        byte maxDelay = 0;

        // recherche du retard max
        for (String column : compositeInstrument.getComponents().keySet()) {
            Stock stock = compositeInstrument.getComponents().get(column);
            if (stock != null) {

                Recap recap = RecapRepository.getInstance().getRecap(stock);

                maxDelay = (byte) Math.max(maxDelay, recap.getMinutesDelayed());

                // recherche la date la plus récente
                if (recap.getLastTrade().getDate() != null) {
                    if (latestDate == null || recap.getLastTrade().getDate().after(latestDate)) {
                        latestDate = recap.getLastTrade().getDate();
                    }
                }
            }
        }

        if (maxDelay > RecapRepository.getInstance().getRecap(compositeInstrument).getMinutesDelayed()) {
            notifyListeners(compositeInstrument, "MinutesDelayed", maxDelay);
        }

        if (latestDate != null && latestDate.getTime() > 0) {
            notifyListeners(compositeInstrument, "LastTime", latestDate);
        }
    }

    /**
     * Publishes the most recent ask date among non-null components, or nothing when none has one;
     * notifyBidTime does the same for bid dates.
     */
    private void notifyAskTime( CompositeInstrument compositeInstrument ) {

        Date latestDate = null;

        for (String column : compositeInstrument.getComponents().keySet()) {
            Stock stock = compositeInstrument.getComponents().get(column);
            if (stock != null) {

                Recap recap = RecapRepository.getInstance().getRecap(stock);

                // recherche la date la plus récente
                if (recap.getAskDate() != null) {
                    if (latestDate == null || recap.getAskDate().after(latestDate)) {
                        latestDate = recap.getAskDate();
                    }
                }
            }
        }

        if (latestDate != null) {
            notifyListeners(compositeInstrument, "AskTime", latestDate);
        }
    }

    private void notifyBidTime( CompositeInstrument compositeInstrument ) {

        Date latestDate = null;

        for (String column : compositeInstrument.getComponents().keySet()) {
            Stock stock = compositeInstrument.getComponents().get(column);
            if (stock != null) {

                Recap recap = RecapRepository.getInstance().getRecap(stock);

                // recherche la date la plus récente
                if (recap.getBidDate() != null) {
                    if (latestDate == null || recap.getBidDate().after(latestDate)) {
                        latestDate = recap.getBidDate();
                    }
                }
            }
        }

        if (latestDate != null) {
            notifyListeners(compositeInstrument, "BidTime", latestDate);
        }
    }

    /**
     * Only live changes are handled. updatingId is set first so dispatchEvent ignores this
     * composite until it returns to 0 at the end. In between, the recap's previous close is reset,
     * subscriptions are diffed, the component map and expression are replaced, and a fresh
     * snapshot is published.
     */
    @Override
    public synchronized void onCompositeChanged( CompositeInstrument compositeInstrument, String label, Map<String, Stock> changedComponents, boolean isLive ) {

        if (isLive) {
            updatingId.set(compositeInstrument.getId());
            Recap recap = RecapRepository.getInstance().getRecap(compositeInstrument);
            // réinitialise la clôture précédente du recap
            recap.update(new StreamingEvent(compositeInstrument, "PreviousClosePrice", Double.NaN));

            updateStocks(compositeInstrument, changedComponents);
            // The composite's own component map is emptied and refilled in place with the new set.
            compositeInstrument.getComponents().clear();
            compositeInstrument.getComponents().putAll(changedComponents);
            compositeInstrument.setExpression(label);

            notifyCurrentPrices(compositeInstrument);

            updatingId.set(0);
        }
    }

    /**
     * Diffs the recorded components against the new ones by id. With old {A, B} and new {B, C}, A
     * loses its quote topics and this composite as a subscriber, C gains both, and {B, C} is
     * stored. Null entries in the new map are never added.
     */
    private void updateStocks( CompositeInstrument compositeInstrument, Map<String, Stock> changedComponents ) {

        Collection<Stock> oldStocks = stocksByStockId.get(compositeInstrument.getId());
        // A composite never subscribed has no entry and no subscriptions to change.
        if (oldStocks == null) return;
        Collection<Stock> newStocks = new HashSet<>(oldStocks);

        Collection<Stock> stocksRemoved = removedStocks(oldStocks, changedComponents.values());
        Collection<Stock> stocksAdded = addedStocks(oldStocks, changedComponents.values());

        Streaming streaming = StreamingController.getInstance().getStreaming();

        for (Stock stock : stocksRemoved) {

            streaming.removeTopic(stock, quoteTopics);

            Collection<CompositeInstrument> instruments = subscribersByStockId.get(stock.getId());

            if (instruments != null) {
                // on retire le composite de la liste des abonnés de ce sous-instrument
                for (Iterator<CompositeInstrument> itr = instruments.iterator(); itr.hasNext(); ) {
                    if (itr.next().getId() == compositeInstrument.getId()) {
                        itr.remove();
                        break;
                    }
                }
            }
        }
        newStocks.removeAll(stocksRemoved);

        for (Stock stock : stocksAdded) {

            streaming.addTopic(stock, quoteTopics);

            subscribersByStockId.computeIfAbsent(stock.getId(), id -> new HashSet<CompositeInstrument>()).add(compositeInstrument);
        }
        newStocks.addAll(stocksAdded);

        this.stocksByStockId.put(compositeInstrument.getId(), newStocks);
    }

    /**
     * Returns the old components whose id matches no non-null new component.
     */
    private Collection<Stock> removedStocks( Collection<Stock> oldComponents, Collection<Stock> newComponents ) {

        Collection<Stock> stocksRemoved = new ArrayList<>(oldComponents);
        stocksRemoved.removeIf(stock -> containsStock(newComponents, stock));
        return stocksRemoved;
    }

    /**
     * Returns the new components that are non-null and whose id is not among the old ones.
     */
    private Collection<Stock> addedStocks( Collection<Stock> oldComponents, Collection<Stock> newComponents ) {

        Collection<Stock> stocksAdded = new ArrayList<>(newComponents);
        stocksAdded.removeIf(stock -> stock == null || containsStock(oldComponents, stock));
        return stocksAdded;
    }

    /**
     * Matches on id and ignores null entries in the collection; the stock argument itself must not
     * be null.
     */
    private boolean containsStock( Collection<Stock> stocks, Stock stock ) {
        for (Stock stock1 : stocks) {
            if (stock1 != null && stock1.getId() == stock.getId()) return true;
        }
        return false;
    }
}
