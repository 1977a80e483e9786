/*
 * Tests the AMQP streaming path from end to end against a local AmqpBroker that reads its messages
 * from a file written before any test runs. A QpidSessionManager is opened first, and
 * QpidStreaming is built on it. The test's listener copies every StreamingEvent into a queue. The
 * test then checks the events in the order the feed produces them: the previous close, a volume, a
 * trade, and then a volume that has grown by that trade. The helper next() takes events from that
 * shared queue and throws away any that belong to another topic.
 */
package com.garverel.streaming.qpid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.AmqpBroker;

/**
 * The AMQP feed, through the broker stand-in: the session logs in, the stock's topics are
 * bound, the recap answered to the request carries the previous close and resets the day's volume,
 * each trade then adds to it, and a quote's bid stands for a trade of one unit.
 */
class QpidStreamingTest {

    @TempDir
    static Path folder;
    private static AmqpBroker broker;

    @BeforeAll
    static void startBroker() throws Exception {
        // Each row is for stock 9401, the id the test gives its Stock, so the test's subscription
        // matches all three rows.
        Files.writeString(folder.resolve("messages.csv"), "0;9401;CLOSE;1.08\n50;9401;TRADE;1.09;5\n50;9401;QUOTE;1.091;3;1.092;4\n");
        // The broker is created only after the file exists, because it is given the folder that
        // holds messages.csv.
        broker = new AmqpBroker(folder);
    }

    @AfterAll
    static void stopBroker() {
        broker.close();
    }

    @Test
    void recapsTradesAndQuotesBecomeTheStockTopics() throws Exception {
        QpidSessionManager manager = new QpidSessionManager();
        // The session must be open before QpidStreaming is built on the manager and opened.
        manager.open("guest", "guest");
        QpidStreaming streaming = new QpidStreaming(manager);
        BlockingQueue<StreamingEvent> events = new LinkedBlockingQueue<>();
        streaming.addListener(events::add);
        streaming.open();
        Stock stock = new Stock();
        stock.setId(9401);
        stock.setName("EUR/USD");
        streaming.addTopic(stock, "LastTick!", "PreviousClosePrice");

        assertEquals(1.08, (Double) next(events, "PreviousClosePrice").getValue());
        // The first CumulativeVolume arrives before any trade and is the base for the check two
        // lines down.
        long volume = (Long) next(events, "CumulativeVolume").getValue();
        StreamingEvent trade = next(events, "LastTick!");
        // For example, a base of 0 and a trade of 5 must give a CumulativeVolume of 5.
        assertEquals(volume + trade.getTrade().getVolume(), next(events, "CumulativeVolume").getValue());
        double price = trade.getTrade().getCours();
        // Because && binds tighter than ||, either the TRADE row (1.09, 5) or the QUOTE row
        // passes. A quote passes with its bid of 1.091 and a volume of 1.
        assertTrue(price == 1.09 && trade.getTrade().getVolume() == 5 || price == 1.091 && trade.getTrade().getVolume() == 1, trade.getTrade().toString());

        streaming.close();
        assertFalse(streaming.isOpen());
    }

    private static StreamingEvent next(BlockingQueue<StreamingEvent> events, String topic) throws InterruptedException {
        // The loop never ends without a match: a poll that times out after 10 seconds gives null
        // and fails the assert. Events of other topics are dropped, so the order of the next()
        // calls must follow the order of the feed.
        for (StreamingEvent event; ; ) {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no " + topic + " received");
            if (event.isTopic(topic)) return event;
        }
    }
}
