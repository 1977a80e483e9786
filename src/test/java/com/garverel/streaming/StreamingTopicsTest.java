/*
 * Drives the topic bookkeeping of Streaming through a minimal subclass that logs each feed call as
 * "+id.topic" or "-id.topic" in feed. The mapping sends both LastTick! and LastPrice to the single
 * external topic QUOTES, and the feed id comes from the stock's "ES" id, so two stocks sharing
 * "AIR" share every subscription. The published list gathers listener events to check what gets
 * replayed.
 */
package com.garverel.streaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The rule every feed rests on: a feed topic is subscribed on the first request for it and
 * unsubscribed on the last release, however many stocks share the feed's id; a stock joining a
 * topic already served gets the values remembered for its twin.
 */
class StreamingTopicsTest {

    private final List<String> feed = new ArrayList<>();
    private final List<StreamingEvent> published = new ArrayList<>();

    private final Streaming streaming = new Streaming(null) {
        {
            // The instance initializer sets mapping because an anonymous class cannot declare a
            // constructor; any other topic maps to no external topic.
            mapping = new TopicMapping() {
                public String[] toExternalTopics(String topic) {
                    return "LastTick!".equals(topic) || "LastPrice".equals(topic) ? new String[] {"QUOTES"} : new String[0];
                }

                public String toAxialTopic(String topic) {
                    return topic;
                }
            };
        }

        public void open() {
        }

        public void close() {
        }

        protected void subscribe(Stock stock, String topic) {
            // Logging each call lets the tests check the exact number and order of subscribes and
            // unsubscribes.
            feed.add("+" + getStockId(stock) + "." + topic);
        }

        protected void unsubscribe(Stock stock, String topic) {
            feed.add("-" + getStockId(stock) + "." + topic);
        }

        public boolean isOpen() {
            return true;
        }

        public boolean isStockSupported(Stock stock) {
            return true;
        }

        public String getStockId(Stock stock) {
            return stock.getId("ES");
        }
    };

    private static Stock stock(long id, String feedId) {
        Stock stock = new Stock();
        stock.setId(id);
        stock.setName("Valeur " + id);
        stock.setId("ES", feedId);
        return stock;
    }

    @Test
    void aFeedTopicIsSubscribedOnceAndReleasedByItsLastUser() {
        Stock paris = stock(9201, "AIR");
        Stock twin = stock(9202, "AIR");
        streaming.addListener(published::add);

        // Two topics that map to the same external topic lead to a single subscribe.
        streaming.addTopic(paris, "LastTick!", "LastPrice");
        streaming.notifyListeners(paris, "LastPrice", 42.0);
        // QUOTES is already subscribed for AIR, so the twin's request adds nothing to feed.
        streaming.addTopic(twin, "LastPrice");
        assertEquals(List.of("+AIR.QUOTES"), feed);
        // the twin is given the last price remembered for paris
        StreamingEvent replayed = published.get(published.size() - 1);
        assertEquals(twin, replayed.getStock());
        assertEquals(42.0, replayed.getDoubleValue());

        streaming.removeTopic(paris, "LastTick!", "LastPrice");
        // Paris released both topics, but the twin still holds LastPrice, so nothing is
        // unsubscribed yet.
        assertEquals(List.of("+AIR.QUOTES"), feed);
        streaming.removeTopic(twin, "LastPrice");
        // The release by the last holder is what sends the unsubscribe.
        assertEquals(List.of("+AIR.QUOTES", "-AIR.QUOTES"), feed);
    }

    @Test
    void aStockThatReleasedItsTopicsIsNoLongerServed() {
        Stock paris = stock(9201, "AIR");
        Stock twin = stock(9202, "AIR");
        streaming.addTopic(paris, "LastPrice");
        streaming.addTopic(twin, "LastPrice");

        streaming.removeTopic(paris, "LastPrice");
        // getStock gives the stocks served under a feed id, and null once none is left.
        assertEquals(Set.of(twin), streaming.getStock("AIR"));
        streaming.removeTopic(twin, "LastPrice");
        assertNull(streaming.getStock("AIR"));
    }
}
