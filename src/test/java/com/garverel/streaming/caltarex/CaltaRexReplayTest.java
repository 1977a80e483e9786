/*
 * Records quote updates to a file with RecordingQuoteListener and plays them back through
 * CaltaRexReplaySessionManager into CaltaRexStreaming, whose listeners receive StreamingEvents
 * carrying trades. The first two tests subscribe a stock to the LastTick! topic and read trades in
 * recorded order. The first of them checks that an unsubscribed symbol is skipped, the second the
 * volume rule of exchange 43. The third drives ReplayQuoteManager directly and checks that
 * subscribing from inside an update does not cost the other listeners their update.
 */
package com.garverel.streaming.caltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.managers.dbc.DbcQuoteFactory;
import com.caltarex.jstandard.managers.dbc.ReplayQuoteManager;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A feed recorded by RecordingQuoteListener is played back by the replay session into the
 * caltaRex streaming, which publishes its trades.
 */
class CaltaRexReplayTest {

    /**
     * Builds a stock on exchange 1 whose ES id is the symbol used in the feed.
     */
    static Stock stock(long id, String symbol) {
        Stock stock = new Stock();
        stock.setId(id);
        stock.setName("Valeur " + symbol);
        Exchange exchange = new Exchange();
        exchange.setId(1);
        stock.setExchange(exchange);
        stock.setId("ES", symbol);
        return stock;
    }

    @Test
    void recordedTradesArePlayedBackToTheSubscribedStock(@TempDir Path dir) throws Exception {
        File file = dir.resolve("caltarex-dump.bin").toFile();
        // Feed times are in seconds; the expected dates multiply by 1000L because 1_700_000_000 ×
        // 1000 would overflow an int.
        int time = 1_700_000_000;
        // The stream is closed before the replay reads the file.
        try (OutputStream out = new FileOutputStream(file)) {
            RecordingQuoteListener recorder = new RecordingQuoteListener(out);
            recorder.onUpdate(new QuoteEvent("AAA", DbcQuoteFactory.create("AAA", QuoteMessages.trade(12.5, 300, time))));
            recorder.onUpdate(new QuoteEvent("BBB", DbcQuoteFactory.create("BBB", QuoteMessages.trade(99, 1, time))));
            recorder.onUpdate(new QuoteEvent("AAA", DbcQuoteFactory.create("AAA", QuoteMessages.trade(12.6, 50, time + 5))));
        }

        CaltaRexStreaming streaming = new CaltaRexStreaming(new CaltaRexReplaySessionManager(file));
        BlockingQueue<StreamingEvent> events = new LinkedBlockingQueue<>();
        streaming.addListener(events::add);
        streaming.open();
        Stock stock = stock(7, "AAA");
        // The stock is subscribed after open, under the topic that nextTrade matches events
        // against.
        streaming.addTopic(stock, "LastTick!");

        Trade first = nextTrade(events);
        // The trade is expected to carry the very Stock object that was subscribed.
        assertSame(stock, first.getStock());
        assertEquals(12.5, first.getCours());
        assertEquals(300, first.getVolume());
        assertEquals(new Date(time * 1000L), first.getDate());
        // BBB is not subscribed: its trade is not published
        Trade second = nextTrade(events);
        assertEquals(12.6, second.getCours());
        assertEquals(new Date((time + 5) * 1000L), second.getDate());
        streaming.close();
    }

    @Test
    void aTradeWithoutBidIsPublishedForAStockOfExchange43(@TempDir Path dir) throws Exception {
        File file = dir.resolve("caltarex-dump.bin").toFile();
        int time = 1_700_000_000;
        try (OutputStream out = new FileOutputStream(file)) {
            new RecordingQuoteListener(out).onUpdate(new QuoteEvent("CCC", DbcQuoteFactory.create("CCC", QuoteMessages.trade(8.25, 40, time))));
        }

        CaltaRexStreaming streaming = new CaltaRexStreaming(new CaltaRexReplaySessionManager(file));
        BlockingQueue<StreamingEvent> events = new LinkedBlockingQueue<>();
        streaming.addListener(events::add);
        streaming.open();
        Stock stock = stock(8, "CCC");
        // Exchange 43 replaces the helper's exchange 1 through setExchangeId.
        stock.setExchangeId(43);
        streaming.addTopic(stock, "LastTick!");

        // The recorded volume is 40, so a volume of 1 shows the exchange rule applied rather than
        // the recorded figure passed through.
        Trade trade = nextTrade(events);
        assertEquals(8.25, trade.getCours());
        // exchange 43 reports each trade with a volume of 1
        assertEquals(1, trade.getVolume());
        streaming.close();
    }

    @Test
    void aListenerSubscribedDuringAnUpdateLeavesTheOthersTheirUpdate(@TempDir Path dir) throws Exception {
        File file = dir.resolve("caltarex-dump.bin").toFile();
        int time = 1_700_000_000;
        try (OutputStream out = new FileOutputStream(file)) {
            RecordingQuoteListener recorder = new RecordingQuoteListener(out);
            recorder.onUpdate(new QuoteEvent("AAA", DbcQuoteFactory.create("AAA", QuoteMessages.trade(12.5, 300, time))));
            recorder.onUpdate(new QuoteEvent("AAA", DbcQuoteFactory.create("AAA", QuoteMessages.trade(12.6, 50, time + 5))));
        }

        // ReplayQuoteManager is used without the streaming layer, so listeners receive raw
        // QuoteEvents.
        ReplayQuoteManager manager = new ReplayQuoteManager(file);
        BlockingQueue<QuoteEvent> updates = new LinkedBlockingQueue<>();
        // each listener, on an update, subscribes one more listener to the stock
        class Subscriber extends RecordingQuoteListener {
            Subscriber() {
                // Writes to a null stream; only the queue keeps track of updates.
                super(OutputStream.nullOutputStream());
            }

            @Override
            public void onUpdate(QuoteEvent event) {
                updates.add(event);
                // Subscribing from inside onUpdate changes the listener set while the manager is
                // dispatching to it.
                manager.subscribe("AAA", new Subscriber());
            }
        }
        // Only the first listener is subscribed from outside; the two recorded updates give 1 + 2
        // = 3 deliveries, the count polled below.
        manager.subscribe("AAA", new Subscriber());

        // the first update reaches the first listener, the second update both listeners
        for (int i = 0; i < 3; i++)
            assertNotNull(updates.poll(10, TimeUnit.SECONDS), "update " + (i + 1) + " missed");
    }

    /**
     * Waits up to 10 s for each event, skips those of other topics, and fails if the queue stays
     * empty.
     */
    private static Trade nextTrade(BlockingQueue<StreamingEvent> events) throws InterruptedException {
        StreamingEvent event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no trade replayed");
        } while (!event.isTopic("LastTick!"));
        return event.getTrade();
    }
}
