package com.garverel.streaming.teledata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.session.SimpleAccountProvider;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.WebSocketTestServer;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 22 on the MDG push feed: the session is opened by login, the stock's trade and quote requests
 * are subscribed, and the pushed rows become trades and prices of the stock. The push server is a
 * stand-in on this machine.
 */
class TeledataStreamingTest {

    private final List<String> received = new CopyOnWriteArrayList<>();
    private WebSocketTestServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new WebSocketTestServer((client, message) -> {
            String text = (String) message;
            received.add(text);
            if (text.startsWith("LOGIN")) {
                WebSocketTestServer.send(client, text.contains("PASSWORD=secret") ? "STATE\t2\tOPEN" : "STATE\t9\tbad password");
            } else if (text.startsWith("SUBSCRIBE\tprices/price")) {
                String path = text.substring("SUBSCRIBE\t".length());
                WebSocketTestServer.send(client, "DATA\t" + path
                        + "\n1\t0\tID_NOTATION=123\tNUMBER_PRICES=7\tDATETIME_PRICE=1700000000.5\tPRICE=10.5\tVOLUME=_NA_");
            } else if (text.startsWith("SUBSCRIBE\tprices/quote")) {
                String path = text.substring("SUBSCRIBE\t".length());
                WebSocketTestServer.send(client, "DATA\t" + path
                        + "\n2\t0\tID_NOTATION=123\tHIGH=11\tLOW=11\tASK=10.6\tPREVIOUS_LAST=10");
            }
        });
        System.setProperty("mdg.PUSH_URL", server.getUrl());
    }

    @AfterEach
    void stopServer() {
        System.clearProperty("mdg.PUSH_URL");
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
        manager.open();
        streaming.open();
        assertTrue(streaming.isOpen());

        Stock stock = new Stock();
        stock.setId(9301);
        stock.setName("Valeur 9301");
        stock.setId("ID_NOTATION", "123");
        streaming.addTopic(stock, "LastTick!", "AskPrice", "HighPrice");

        StreamingEvent trade = next(events, "LastTick!");
        assertEquals(new Date(1_700_000_000_500L), trade.getTrade().getDate());
        assertEquals(10.5, trade.getTrade().getCours());
        assertEquals(0, trade.getTrade().getVolume(), "an absent volume counts as 0");
        assertEquals(10.6, next(events, "AskPrice").getDoubleValue());
        assertEquals(10.0, next(events, "PreviousClosePrice").getDoubleValue());
        // equal high and low in one update are not published
        assertFalse(topics.contains("HighPrice") || topics.contains("LowPrice"), topics.toString());
        assertTrue(received.stream().anyMatch(m -> m.startsWith("SUBSCRIBE\tprices/price?") && m.endsWith("&QUALITY=BST&ID_NOTATION=123")));

        streaming.close();
        assertFalse(streaming.isOpen());
    }

    @Test
    void aRefusedLoginLeavesTheSessionClosed() {
        TeledataSessionManager manager = new TeledataSessionManager();
        manager.setAccountProvider(new SimpleAccountProvider("ARIANE:user", "wrong"));
        IOException e = assertThrows(IOException.class, manager::open);
        assertTrue(e.getMessage().contains("bad password"), e.getMessage());
        assertFalse(manager.isOpen());
    }

    private static StreamingEvent next(BlockingQueue<StreamingEvent> events, String topic) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (StreamingEvent e; System.currentTimeMillis() < end; ) {
            e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null && e.isTopic(topic)) return e;
        }
        assertNotNull(null, "no " + topic + " received");
        return null;
    }
}
