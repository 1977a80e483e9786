package com.garverel.axialfinance.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A price alert on a stock fires when the last trade reaches its level from either side,
 * once a minute at most; a cross alert needs the last price off the level to be on the other side.
 */
class PriceAlertTest {

    private final Stock stock = new Stock();

    /**
     * Every trade is on the same stock, so each one updates the last price the alert compares
     * against.
     */
    private StreamingEvent trade(double price) {
        return new StreamingEvent(stock, "LastTick!", new Trade(stock, new Date(), price, 100));
    }

    private PriceAlert alert(Alert.AlertType type, double level) {
        PriceAlert alert = new PriceAlert(type);
        alert.setStock(stock);
        alert.setHorizontalLevel(level);
        return alert;
    }

    @Test
    void aReachAlertFiresOnTheTradeThatReachesItsLevelThenWaitsAMinute() {
        PriceAlert alert = alert(Alert.AlertType.PRICE_REACH, 10);
        // Aggregated because a level is set. The last test shows an alert without a level is not.
        assertTrue(alert.isAggregated());

        assertFalse(alert.accepts(trade(9)));      // the first trade only seeds the last price
        assertFalse(alert.accepts(trade(9.5)));
        assertTrue(alert.accepts(trade(10.5)));    // reached from below
        assertEquals(1, alert.getEvents().size());
        // 9.9 reaches 10 from above, but it comes within a minute of the first firing, so the
        // event count stays 1.
        assertFalse(alert.accepts(trade(9.9)));    // reached again from above, within the minute
        assertEquals(1, alert.getEvents().size());
        // Only "LastTick!" trades count. A bid at the level is ignored.
        assertFalse(alert.accepts(new StreamingEvent(stock, "BidPrice", 10d)));
    }

    @Test
    void aCrossAlertNeedsTheLastPriceOffTheLevelOnTheOtherSide() {
        PriceAlert alert = alert(Alert.AlertType.PRICE_CROSS, 10);

        // Sequence 11, 10, 10.5, 10, 9.8: the last price off the level is 10.5, above it, so only
        // the fall to 9.8 is a cross.
        assertFalse(alert.accepts(trade(11)));
        assertFalse(alert.accepts(trade(10)));     // touching the level is no cross
        assertFalse(alert.accepts(trade(10.5)));   // back on the side it came from
        assertFalse(alert.accepts(trade(10)));
        assertTrue(alert.accepts(trade(9.8)));     // now below, coming from above
    }

    @Test
    void anAlertWithoutALevelIsNotAggregatedAndNeverFires() {
        // No level is set here.
        PriceAlert alert = new PriceAlert(Alert.AlertType.PRICE_REACH);
        alert.setStock(stock);
        assertFalse(alert.isAggregated());
        assertFalse(alert.accepts(trade(9)));
        assertFalse(alert.accepts(trade(11)));
    }
}
