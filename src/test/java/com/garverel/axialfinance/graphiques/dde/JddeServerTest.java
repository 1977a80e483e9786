/*
 * Drives JddeServer's conversation methods directly. A Streaming subclass installed on
 * StreamingController records the topics passed to addTopic. A recap is seeded with a last trade
 * before the server is registered and asked to advise and answer items. The second test fills an
 * order-book entry and reads it back through StreamFields using field names in mixed case.
 */
package com.garverel.axialfinance.graphiques.dde;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.OrdreCarnet;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingEvent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The DDE server answers a client's conversation on a stock with the stock's streamed
 * values and subscribes the topics the advised items need. Outside Windows the DDE host is the
 * stand-in, which no client reaches, so the server's own conversation methods are driven here.
 */
class JddeServerTest {

    @Test
    void answersTheAdvisedItemsOfAStockFromItsStreamedValues() {
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        List<String> subscribed = new ArrayList<>();
        // The connection methods do nothing, every stock is supported and its id is its number, so
        // the only effect left is the topic list recorded by addTopic.
        StreamingController.getInstance().setStreaming(new Streaming(null) {
            { mapping = null; }
            public void open() { }
            public void close() { }
            protected void subscribe(Stock stock, String topic) { }
            protected void unsubscribe(Stock stock, String topic) { }
            public void addTopic(Stock stock, String... topics) { subscribed.addAll(List.of(topics)); }
            public boolean isOpen() { return true; }
            public boolean isStockSupported(Stock stock) { return true; }
            public String getStockId(Stock stock) { return String.valueOf(stock.getId()); }
        });
        Stock stock = new Stock();
        stock.setId(9501);
        stock.setName("Valeur 9501");
        stock.setIsin("FR0000129501");
        // Seeds the recap with a trade at 12.5 for 10 units, which is the value the "Last" item is
        // later answered from.
        RecapRepository.getInstance().getRecap(stock).update(new StreamingEvent(stock, "LastTick!", new Trade(stock, new Date(), 12.5, 10)));

        JddeServer server = new JddeServer("Axial");
        // outside Windows the native library is missing and the server stays unregistered
        assertFalse(server.isRunning());
        server.register();
        assertTrue(server.isRunning());

        assertTrue(server.isKnownTopic("FR0000129501"));
        server.registerConversation(1L, "FR0000129501");
        // Advising "Last" succeeds and subscribes "LastPrice"; an unknown field returns false and
        // adds no topic, so the list holds that one name.
        assertTrue(server.startAdvise(1L, "FR0000129501", "Last"));
        assertFalse(server.startAdvise(1L, "FR0000129501", "NoSuchField"));
        assertEquals(List.of("LastPrice"), subscribed);

        // The expected reply is 12.5 in the default locale's number format without grouping,
        // followed by a NUL byte, for example "12.5\0" in English or "12,5\0" in French.
        NumberFormat format = DecimalFormat.getNumberInstance();
        format.setGroupingUsed(false);
        byte[] text = (format.format(12.5) + "\0").getBytes();
        assertArrayEquals(text, server.requestData(1L, "Last", 1));
        // Conversation 2 was never registered, so no data comes back.
        assertNull(server.requestData(2L, "Last", 1), "unknown conversation");
        server.removeConversation(1L);
    }

    @Test
    void anOrderBookFieldWrittenInLowerCaseGivesThePriceOrVolumeAsked() {
        Stock stock = new Stock();
        stock.setId(9502);
        // Fills the level-2 bid entry of the stock's recap order book.
        OrdreCarnet order = RecapRepository.getInstance().getRecap(stock).getCarnet().getOrdreCarnet(OrdreCarnet.Type.BID, 2, true);
        order.setPrice(41.5);
        order.setVolume(300);
        order.setQuantity(4);

        // The level, side and value name are matched whatever their case, and price, volume and
        // quantity all come back as doubles.
        assertEquals(41.5, StreamFields.getFieldValue(stock, "level2bidprice"));
        assertEquals(300.0, StreamFields.getFieldValue(stock, "LEVEL2BIDVOLUME"));
        assertEquals(4.0, StreamFields.getFieldValue(stock, "level2bidqty"));
    }
}
