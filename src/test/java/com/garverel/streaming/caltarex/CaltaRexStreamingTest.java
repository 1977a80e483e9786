package com.garverel.streaming.caltarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.managers.dbc.DbcCodes;
import com.caltarex.jstandard.managers.dbc.DbcConnectionEvent;
import com.caltarex.jstandard.managers.dbc.DbcQuoteFactory;
import com.caltarex.jstandard.managers.dbc.DbcService;
import com.caltarex.jstandard.managers.dbc.WebSocketResourceManagerFactory;
import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.hessian.websocket.HessianCodec;
import com.garverel.session.SimpleAccountProvider;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingState;
import com.garverel.streaming.WebSocketTestServer;

import io.netty.channel.Channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 22 (and the credentials of job 23): the caltaRex feed opens its session on the feed server
 * with the subscription's account, subscribes the stocks asked for and publishes their trades and
 * order books, and closes. The server is a stand-in on this machine.
 */
class CaltaRexStreamingTest {

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private WebSocketTestServer server;

    /** The feed server's side of one connection. */
    private class FeedServer implements DbcService {
        private final Channel client;
        private final HessianCodec codec = new HessianCodec();

        FeedServer(Channel client) {
            this.client = client;
        }

        private <T> void answer(Class<T> api, Consumer<T> call) {
            WebSocketTestServer.send(client, codec.createRequestBody(api, call));
        }

        public void login(String user, String password, String program) {
            calls.add("login " + user);
            if ("secret".equals(password)) {
                answer(ConnectionListener.class, l -> l.onConnected(new DbcConnectionEvent(null, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, "localhost")));
            } else {
                int code = DbcCodes.DBCAPI_ERROR.NOT_ENTITLED.getCode();
                answer(ConnectionListener.class, l -> l.onError(new ConnectionEvent(null, StatusEnum.TYPE.ERROR, code, "refused", null, new ConnectionException(code, "refused"))));
            }
        }

        public void subscribe(String symbol) {
            calls.add("subscribe " + symbol);
            answer(QuoteListener.class, l -> l.onUpdate(new QuoteEvent(symbol, DbcQuoteFactory.create(symbol, QuoteMessages.trade(20.5, 10, 1_700_000_000)))));
        }

        public void unsubscribe(String symbol) {
            calls.add("unsubscribe " + symbol);
        }

        public void subscribeMarketDepth(String symbol, long turnAround, int source, int type) {
            calls.add("depth " + symbol);
            List<MarketDepth> changes = new ArrayList<>();
            changes.add(new MarketDepth(MarketDepth.OPERATION.ADD, "1", new MarketDepth.Ask(20.6, 300), null));
            changes.add(new MarketDepth(MarketDepth.OPERATION.UPDATE, "2", null, new MarketDepth.Bid(20.3, 150)));
            answer(MarketDepthListener.class, l -> l.onUpdate(new MarketDepthEvent(symbol, "OK", changes, MarketDepth.TYPE.BOOK_BY_LEVEL)));
        }

        public void unsubscribeMarketDepth(String symbol, long turnAround) {
        }

        public void subscribeNetOrderImbalance(String symbol) {
        }

        public void unsubscribeNetOrderImbalance(String symbol) {
        }

        public void getDepthInfo(String symbol) {
        }

        public void requestHistory(String symbol, HistoricalBarRequest request) {
        }

        public void requestTickHistory(String symbol, HistoricalTickRequest request) {
        }
    }

    @BeforeEach
    void startServer() throws Exception {
        java.util.Map<Channel, FeedServer> sides = new java.util.concurrent.ConcurrentHashMap<>();
        server = new WebSocketTestServer((client, message) -> {
            try {
                FeedServer side = sides.computeIfAbsent(client, FeedServer::new);
                side.codec.createResponseBody((byte[]) message, DbcService.class, side);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // as the start-up sequence does where the native library is missing, with the server's url
        CaltaRexAPI.setResourceManagerFactory(new WebSocketResourceManagerFactory(server.getUrl()));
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
        streaming.addStateListener((s, state) -> events.add(state));
        return streaming;
    }

    @Test
    void opensTheSessionPublishesTheTradesOfSubscribedStocksAndCloses() throws Exception {
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        CaltaRexStreaming streaming = streaming("secret", events);
        streaming.open();
        assertTrue(streaming.isOpen());
        assertEquals(List.of("login user", "login user"), calls);

        Stock stock = CaltaRexReplayTest.stock(3, "FR0000120271");
        streaming.addTopic(stock, "LastTick!", "LastPrice");
        StreamingEvent trade = next(events, "LastTick!");
        assertEquals(20.5, trade.getTrade().getCours());
        assertEquals(10, trade.getTrade().getVolume());
        // both topics map to the one quote subscription
        assertEquals(1, calls.stream().filter(c -> c.startsWith("subscribe")).count());

        // the order book comes from the market depth connection, level by level
        streaming.addTopic(stock, "OrderBook");
        assertEquals(20.6, next(events, "A1Price").getDoubleValue());
        assertEquals(150, next(events, "B2Volume").getIntValue());

        streaming.close();
        assertFalse(streaming.isOpen());
        assertTrue(events.contains(StreamingState.CLOSED));
    }

    private static StreamingEvent next(BlockingQueue<Object> events, String topic) throws InterruptedException {
        for (Object event; ; ) {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no " + topic + " received");
            if (event instanceof StreamingEvent && ((StreamingEvent) event).isTopic(topic)) return (StreamingEvent) event;
        }
    }

    @Test
    void refusedCredentialsLeaveTheFeedClosed() {
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        CaltaRexStreaming streaming = streaming("wrong", events);
        IOException e = assertThrows(IOException.class, streaming::open);
        assertTrue(e.getMessage().contains("NOT_ENTITLED"), e.getMessage());
        assertFalse(streaming.isOpen());
        assertEquals(StreamingState.CLOSED, List.copyOf(events).get(events.size() - 1));
    }
}
