package com.garverel.liveticks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The tick-flow table lists the trades of the feed, newest first, each with its trend
 * against the previous trade of its stock and its change from the previous close.
 */
class TradeFlowTableTest {

    private static Stock stock(long id) {
        Stock stock = new Stock();
        stock.setId(id);
        stock.setName("Valeur " + id);
        return stock;
    }

    /** As the feed delivers an event: the recap of the stock first, then the listeners. */
    private static void deliver(TradeFlowTable table, Stock stock, String topic, Object value) {
        StreamingEvent event = new StreamingEvent(stock, topic, value);
        // The recap is updated before the table sees the event, in the same order as the feed.
        RecapRepository.getInstance().getRecap(stock).update(event);
        table.processEvent(event);
    }

    private static void trade(TradeFlowTable table, Stock stock, double price) {
        deliver(table, stock, "LastTick!", new com.garverel.quotes.Trade(stock, new Date(), price, 100));
    }

    @Test
    void listsTradesNewestFirstWithTheirTrendAndChange() {
        TradeFlowTable table = new TradeFlowTable();
        CircularListModel trades = (CircularListModel) table.getListModel();
        // Ids that no other test uses keep these stocks apart in the shared RecapRepository
        // instance.
        Stock a = stock(9101);
        Stock b = stock(9102);
        // The previous close gives the change of the newest trade: (10.2 - 10.0) / 10.0 = 0.02.
        deliver(table, a, "PreviousClosePrice", 10.0);
        deliver(table, a, "LastPrice", 10.0);

        trade(table, a, 10.5);
        trade(table, b, 50);
        trade(table, a, 10.2);
        trade(table, a, 10.2);

        assertEquals(4, trades.getCount());
        // the table fills its slots in turn: the newest trade is in slot 3, a separator after it
        Trade newest = trades.getElementAt(3);
        assertSame(a, newest.getStock());
        // an unchanged price keeps the trend of the previous trade
        assertEquals(Trend.DOWN, newest.getTrend());
        assertEquals(0.02, newest.getPcEcartClose(), 1e-9);
        assertNull(trades.getElementAt(4).getStock());
        // 10.2 after 10.5 is a fall.
        assertEquals(Trend.DOWN, trades.getElementAt(2).getTrend());
        assertSame(b, trades.getElementAt(1).getStock());
        // b has no earlier trade and no last price before it.
        assertNull(trades.getElementAt(1).getTrend(), "the first trade of b has nothing to compare with");
        // the first trade of a is compared with the last price seen before it
        assertEquals(Trend.UP, trades.getElementAt(0).getTrend());
    }
}
