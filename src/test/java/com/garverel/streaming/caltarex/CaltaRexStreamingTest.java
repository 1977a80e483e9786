/*
 * Runs the streaming feed against a local server fed from files in a temporary folder: one
 * account, one tick line and two market depth lines for one ISIN. Each test builds a streaming
 * object whose data events and state changes go into one queue, and next() waits on that queue for
 * a given topic. The resource manager factory is set before each test and cleared after it, so one
 * server's url does not carry over into the next test.
 */
package com.garverel.streaming.caltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltarex.jstandard.managers.dbc.WebSocketResourceManagerFactory;
import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.session.SimpleAccountProvider;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.CaltaRexServer;

/**
 * The caltaRex feed opens its session on the feed server
 * with the subscription's account, subscribes the stocks asked for and publishes their trades and
 * order books, and closes. The server is a stand-in on this machine.
 */
class CaltaRexStreamingTest {

    private CaltaRexServer server;

    @BeforeEach
    void startServer(@TempDir Path folder) throws Exception {
        // The password the helper is given must match this entry; the refusal test passes a
        // different one.
        Files.writeString(folder.resolve("users.properties"), "user=secret\n");
        Files.writeString(folder.resolve("ticks.csv"), "100;FR0000120271;20.5;10;20.4;100;20.7;200;20.1\n");
        // An ADD at level 1 on side A with size 300 and an UPDATE at level 2 on side B with size
        // 150; the order book test waits for these sizes.
        Files.writeString(folder.resolve("depth.csv"), "100;FR0000120271;ADD;1;A;20.6;300\n0;FR0000120271;UPDATE;2;B;20.3;150\n");
        server = new CaltaRexServer(folder);
        // as the start-up sequence does in WebSocket mode, with the url the stand-in set
        CaltaRexAPI.setResourceManagerFactory(new WebSocketResourceManagerFactory(System.getProperty("caltarex.websocket.url")));
    }

    @AfterEach
    void stopServer() {
        CaltaRexAPI.setResourceManagerFactory(null);
        server.close();
    }

    private CaltaRexStreaming streaming(String password, BlockingQueue<Object> events) {
        CaltaRexSessionManager manager = new CaltaRexSessionManager();
        manager.setAccountProvider(new SimpleAccountProvider("user", password));
        CaltaRexStreaming streaming = new CaltaRexStreaming(manager);
        streaming.addListener(events::add);
        // State changes go into the same queue as data events, so a test can find CLOSED among
        // them.
        streaming.addStateListener((s, state) -> events.add(state));
        return streaming;
    }

    @Test
    void opensTheSessionPublishesTheTradesOfSubscribedStocksAndCloses() throws Exception {
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        CaltaRexStreaming streaming = streaming("secret", events);
        streaming.open();
        assertTrue(streaming.isOpen());

        Stock stock = CaltaRexReplayTest.stock(3, "FR0000120271");
        // Both topics come from the tick line: a trade of 10 at 20.5, and a last price of 20.5.
        streaming.addTopic(stock, "LastTick!", "LastPrice");
        StreamingEvent trade = next(events, "LastTick!");
        assertEquals(20.5, trade.getTrade().getCours());
        assertEquals(10, trade.getTrade().getVolume());
        assertEquals(20.5, next(events, "LastPrice").getDoubleValue());

        // the order book comes from the market depth connection, level by level; its level 1
        // takes over the tick's bid and ask sizes
        streaming.addTopic(stock, "OrderBook");
        int askSize = 0;
        // A1Volume can first arrive with the tick's size, so up to 100 events are skipped until
        // the depth size 300 appears; each wait is still bounded by next's deadline.
        for (int i = 0; i < 100 && askSize != 300; i++) {
            askSize = next(events, "A1Volume").getIntValue();
        }
        assertEquals(300, askSize);
        // next consumes the events it skips, so B2Volume is found only if it comes after the
        // A1Volume event that ended the loop.
        assertEquals(150, next(events, "B2Volume").getIntValue());

        streaming.close();
        assertFalse(streaming.isOpen());
        assertTrue(events.contains(StreamingState.CLOSED));
    }

    private static StreamingEvent next(BlockingQueue<Object> events, String topic) throws InterruptedException {
        // One deadline covers the whole search, so skipping unrelated events cannot stretch the
        // wait beyond 10 seconds.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        for (Object event; ; ) {
            // Once the deadline has passed the timeout is zero or negative, poll returns null at
            // once, and assertNotNull fails naming the topic.
            event = events.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS);
            assertNotNull(event, "no " + topic + " received");
            if (event instanceof StreamingEvent && ((StreamingEvent) event).isTopic(topic)) return (StreamingEvent) event;
        }
    }

    @Test
    void refusedCredentialsLeaveTheFeedClosed() {
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        CaltaRexStreaming streaming = streaming("wrong", events);
        IOException e = assertThrows(IOException.class, streaming::open);
        // The server's refusal reason reaches the caller in the exception message.
        assertTrue(e.getMessage().contains("NOT_ENTITLED"), e.getMessage());
        assertFalse(streaming.isOpen());
        // The queue is copied to a list so its last event can be read by index.
        assertEquals(StreamingState.CLOSED, List.copyOf(events).get(events.size() - 1));
    }
}
