package com.garverel.streaming.qpid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The rules of the AMQP feed's messages: a recap publishes only the values it carries and resets
 * the day's volume, each trade adds to it, and a quote's bid stands for a trade of one unit.
 */
class QpidStreamingTest {

    @Test
    void recapsTradesAndQuotesBecomeTheStockTopics() {
        QpidStreaming streaming = new QpidStreaming(new QpidSessionManager());
        List<StreamingEvent> events = new ArrayList<>();
        streaming.addListener(events::add);
        Stock stock = new Stock();
        stock.setId(9401);
        stock.setName("EUR/USD");
        streaming.addTopic(stock, "LastTick!");

        RecapMessage recap = new RecapMessage();
        recap.setStockId(9401);
        recap.setPreviousClose(1.08);
        recap.setCumulativeVolume(100);
        streaming.processMessage(recap);
        List<String> topics = events.stream().map(StreamingEvent::getTopic).collect(Collectors.toList());
        assertEquals(List.of("PreviousClosePrice", "CumulativeVolume"), topics);

        TradeMessage trade = new TradeMessage();
        trade.setStockId(9401);
        trade.setDate(new Date(1_700_000_000_000L));
        trade.setPrice(1.09);
        trade.setVolume(5);
        streaming.processMessage(trade);
        assertEquals(1.09, events.get(2).getTrade().getCours());
        assertEquals(105L, events.get(3).getValue());

        QuoteMessage quote = new QuoteMessage();
        quote.setStockId(9401);
        quote.setBidPrice(1.091);
        quote.setBidTime(new Date(1_700_000_001_000L));
        streaming.processMessage(quote);
        StreamingEvent bidTrade = events.stream().filter(e -> e.isTopic("LastTick!")).reduce((a, b) -> b).get();
        assertEquals(1.091, bidTrade.getTrade().getCours());
        assertEquals(1, bidTrade.getTrade().getVolume());
        assertEquals(106L, events.get(events.size() - 1).getValue());

        // a message for a stock the feed does not serve is dropped
        int before = events.size();
        trade.setStockId(1);
        streaming.processMessage(trade);
        assertEquals(before, events.size());
        assertFalse(streaming.isOpen());
    }
}
