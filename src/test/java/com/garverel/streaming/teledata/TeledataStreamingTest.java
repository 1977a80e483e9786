/*
 * Tests TeledataStreaming against a local MdgServer that reads its users, notations and pushed
 * rows from a temporary folder; the server is rebuilt before each test. The session manager logs
 * in with an account from SimpleAccountProvider, and only then is the streaming opened and the
 * stock's topics added. Two listeners receive each event. One queues it for next(), which waits
 * for a topic. The other records every topic name, so the test can also check for topics that
 * never came. A second test checks that a wrong password throws and leaves the manager closed.
 */
package com.garverel.streaming.teledata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.session.SimpleAccountProvider;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.MdgServer;

/**
 * The MDG push feed: the session is opened by login, the stock's trade and quote requests
 * are subscribed, and the pushed rows become trades and prices of the stock. The push server is a
 * stand-in on this machine.
 */
class TeledataStreamingTest {

    private MdgServer server;

    @BeforeEach
    void startServer(@TempDir Path folder) throws Exception {
        // With this file, the password "secret" is accepted and "wrong" in the second test is
        // refused.
        Files.writeString(folder.resolve("users.properties"), "user=secret\n");
        // This row links notation 123 to the ISIN that the test sets on its Stock.
        Files.writeString(folder.resolve("notations.csv"), "123;;FR0000120271;FR\n");
        // The price row's VOLUME is _NA_, and the quote row has HIGH equal to LOW; the asserts
        // below depend on both.
        Files.writeString(folder.resolve("push.csv"), "100;123;price;0;PRICE=10.5;VOLUME=_NA_\n"
                + "100;123;quote;0;HIGH=11;LOW=11;ASK=10.6;PREVIOUS_LAST=10\n");
        server = new MdgServer(folder);
    }

    @AfterEach
    void stopServer() {
        server.close();
    }

    @Test
    void pushedRowsBecomeTradesAndPricesOfTheStock() throws Exception {
        TeledataSessionManager manager = new TeledataSessionManager();
        manager.setAccountProvider(new SimpleAccountProvider("ARIANE:user", "secret"));
        TeledataStreaming streaming = new TeledataStreaming(manager);
        BlockingQueue<StreamingEvent> events = new LinkedBlockingQueue<>();
        List<String> topics = new CopyOnWriteArrayList<>();
        streaming.addListener(events::add);
        streaming.addListener(e -> topics.add(e.getTopic()));
        // The manager is opened by the test before streaming.open(), and the test then checks that
        // the streaming is open.
        manager.open();
        streaming.open();
        assertTrue(streaming.isOpen());

        Stock stock = new Stock();
        stock.setId(9301);
        stock.setName("Valeur 9301");
        // The stock has no notation id of its own, so the ISIN is what leads to notation 123.
        stock.setIsin("FR0000120271");
        Exchange exchange = new Exchange();
        exchange.setId(1);
        stock.setExchange(exchange);
        // PreviousClosePrice is not asked for here, yet the test expects it, with the value 10
        // from the quote row's PREVIOUS_LAST.
        streaming.addTopic(stock, "LastTick!", "AskPrice", "HighPrice");

        StreamingEvent trade = next(events, "LastTick!");
        // the notation found from the ISIN on the request server
        assertEquals("123", stock.getId("ID_NOTATION"));
        // The trade must be dated within 5 seconds of the current time, either earlier or later.
        assertTrue(Math.abs(trade.getTrade().getDate().getTime() - System.currentTimeMillis()) < 5_000);
        assertEquals(10.5, trade.getTrade().getCours());
        assertEquals(0, trade.getTrade().getVolume(), "an absent volume counts as 0");
        assertEquals(10.6, next(events, "AskPrice").getDoubleValue());
        assertEquals(10.0, next(events, "PreviousClosePrice").getDoubleValue());
        // equal high and low in one update are not published
        assertFalse(topics.contains("HighPrice") || topics.contains("LowPrice"), topics.toString());

        streaming.close();
        assertFalse(streaming.isOpen());
    }

    @Test
    void aRefusedLoginLeavesTheSessionClosed() {
        TeledataSessionManager manager = new TeledataSessionManager();
        manager.setAccountProvider(new SimpleAccountProvider("ARIANE:user", "wrong"));
        // assertThrows returns the exception thrown by manager::open, so its message can be
        // checked.
        IOException e = assertThrows(IOException.class, manager::open);
        assertTrue(e.getMessage().contains("mot de passe incorrect"), e.getMessage());
        assertFalse(manager.isOpen());
    }

    /**
     * Unlike the AMQP test's helper, an empty 100 ms poll does not fail at once; polling goes on
     * until the 10-second deadline.
     */
    private static StreamingEvent next(BlockingQueue<StreamingEvent> events, String topic) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (StreamingEvent e; System.currentTimeMillis() < end; ) {
            e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null && e.isTopic(topic)) return e;
        }
        // This assert fails every time it is reached; the return after it is there only so the
        // method compiles.
        assertNotNull(null, "no " + topic + " received");
        return null;
    }
}
