/*
 * Checks that computeChanges turns a run of trades into tape entries, each with a changed flag and
 * a direction of 1, 0 or -1 against the previous price.
 */
package com.garverel.axialfinance.graphiques.trades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class TradeChangeTest {

	private static final Stock STOCK = new Stock();

	private static Trade trade(long time, double price) {
		return new Trade(STOCK, new Date(time), price, 100);
	}

	@Test
	void theTapeKeepsTheLastDirectionUntilThePriceMovesAgain() {
		// Prices rise 9.5, 10.0, 10.2, repeat 10.2, then fall to 10.1.
		List<TradeChange> tape = TradeChange.computeChanges(Arrays.asList(
				trade(1000, 9.5), trade(2000, 10.0), trade(3000, 10.2), trade(4000, 10.2), trade(5000, 10.1)));

		// Five trades give four entries. The last is the 10.1 trade at 5000 ms, a fall from 10.2,
		// so its direction is -1.
		assertEquals(4, tape.size());
		assertFalse(tape.get(0).isChanged(), "nothing to compare the first change with");
		assertEquals(0, tape.get(0).getDirection());
		assertTrue(tape.get(1).isChanged());
		assertEquals(1, tape.get(1).getDirection());
		assertFalse(tape.get(2).isChanged(), "same price as the previous trade");
		assertEquals(1, tape.get(2).getDirection(), "an unchanged price keeps the last direction");
		assertTrue(tape.get(3).isChanged());
		assertEquals(-1, tape.get(3).getDirection());
		assertEquals(10.1, tape.get(3).getCours());
		assertEquals(5000, tape.get(3).getDate().getTime());
	}
}
