/*
 * Covers three download rules. ExchangeDateShiftFilter keeps an intraday quote only when its time
 * falls within the stock's session, including a session that crosses midnight.
 * AbstractTradeDownloader.getTradesByDates merges the trades fetched day by day into date order
 * and keeps only the latest up to a maximum. DownloadEventBus passes loaded stocks to each
 * registered listener even when another listener throws. Stocks, providers and listeners are all
 * built inline, with no database or network.
 */
package com.garverel.axialfinance.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.quotes.Quote;
import com.garverel.quotes.Trade;
import com.garverel.quotes.provider.TradeProvider;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DownloadRulesTest {

	private static final TimeZone PARIS = TimeZone.getTimeZone("Europe/Paris");

	/**
	 * month takes Calendar's zero-based constants, as the callers pass Calendar.MARCH.
	 */
	private static Date paris(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance(PARIS);
		calendar.clear();
		calendar.set(year, month, day, hour, minute);
		return calendar.getTime();
	}

	/**
	 * All prices and the volume are 1; only the date and the stock matter to the filter.
	 */
	private static Quote quoteOf(Stock stock, Date date) {
		Quote quote = new Quote(date, 1, 1, 1, 1, 1);
		quote.setStock(stock);
		return quote;
	}

	@Test
	void intradayQuotesOutsideTheSessionOfTheirDayAreRejected() {
		MarketSchedule day = new MarketSchedule(PARIS, 9 * 60, 17 * 60 + 30);
		Stock stock = new Stock();
		stock.setMarketSchedule(day);
		ExchangeDateShiftFilter filter = new ExchangeDateShiftFilter();
		// Both ends of the 9:00 to 17:30 session are accepted.
		assertTrue(filter.accept(quoteOf(stock, paris(2024, Calendar.MARCH, 4, 9, 0))));
		assertTrue(filter.accept(quoteOf(stock, paris(2024, Calendar.MARCH, 4, 17, 30))));
		assertFalse(filter.accept(quoteOf(stock, paris(2024, Calendar.MARCH, 4, 8, 0))), "one hour early: shifted time zone");
		assertFalse(filter.accept(quoteOf(stock, paris(2024, Calendar.MARCH, 4, 18, 30))));

		Stock overnight = new Stock();
		// 22:00 to 6:00 crosses midnight: 23:00 and 5:00 fall inside the session, and noon is
		// refused.
		overnight.setMarketSchedule(new MarketSchedule(PARIS, 22 * 60, 6 * 60));
		assertTrue(filter.accept(quoteOf(overnight, paris(2024, Calendar.MARCH, 4, 23, 0))));
		assertTrue(filter.accept(quoteOf(overnight, paris(2024, Calendar.MARCH, 4, 5, 0))));
		assertFalse(filter.accept(quoteOf(overnight, paris(2024, Calendar.MARCH, 4, 12, 0))));
	}

	@Test
	void tradesOfSeveralDaysComeInDateOrderAndTheMaximumKeepsTheLatest() throws IOException {
		Stock stock = new Stock();
		stock.setName("S");
		// For each day, returns three trades 2, 1 and 0 ms after it, newest first, priced 12, 11
		// and 10.
		TradeProvider provider = (s, date) -> {
			List<Trade> trades = new ArrayList<>();
			for (int i = 2; i >= 0; i--)
				trades.add(new Trade(s, new Date(date.getTime() + i), 10 + i, 1));
			return trades;
		};
		AbstractTradeDownloader downloader = new AbstractTradeDownloader() {
			@Override
			public TradeProvider getProvider(Stock s) {
				return s == stock ? provider : null;
			}
		};
		// Days are given newest first: 1000 ms, then 0 ms.
		List<Date> days = Arrays.asList(new Date(1000), new Date(0));
		// The six trades are at 0, 1, 2, 1000, 1001 and 1002 ms; sorted by date and cut to the
		// latest four, 2, 1000, 1001 and 1002 remain.
		List<Trade> trades = downloader.getTradesByDates(stock, days, 4);
		assertEquals(4, trades.size());
		assertEquals(Arrays.asList(2L, 1000L, 1001L, 1002L), Arrays.asList(trades.get(0).getDate().getTime(), trades.get(1).getDate().getTime(), trades.get(2).getDate().getTime(), trades.get(3).getDate().getTime()));
		// A stock the provider does not serve gets null from getProvider, and the result is an
		// empty list rather than an exception.
		assertTrue(downloader.getTradesByDates(new Stock(), days, 4).isEmpty(), "no provider: no trades");
	}

	@Test
	void everyListenerHearsOfLoadedStocksEvenWhenAnotherFails() {
		List<String> heard = new ArrayList<>();
		// The first listener throws, and the ones added after it must still be called.
		StockLoadCallback failing = (source, stocks) -> {
			throw new IllegalStateException("broken view");
		};
		StockLoadCallback view = (source, stocks) -> heard.add(source + ":" + stocks.size());
		StockLoadCallback closed = (source, stocks) -> heard.add("closed");
		DownloadEventBus bus = DownloadEventBus.getInstance();
		bus.addListener(failing);
		bus.addListener(view);
		bus.addListener(closed);
		// closed is removed before the notification, so it must not be heard.
		bus.removeListener(closed);
		// The listeners are removed in finally because getInstance returns a shared bus that other
		// tests may also use.
		try {
			bus.notifyListeners("import", Collections.singletonList(new Stock()));
		} finally {
			bus.removeListener(failing);
			bus.removeListener(view);
		}
		// Only view was heard, once, with the source and one stock; the exception neither stopped
		// it nor escaped notifyListeners.
		assertEquals(Collections.singletonList("import:1"), heard);
	}
}
