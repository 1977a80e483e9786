/*
 * The quote provider wrappers are tested here. GenericBatchQuoteProvider runs a per-stock
 * ConcurrentQuoteProvider over a list of stocks at its concurrency level. ForkedQuoteProvider
 * merges two providers by date and falls back when one of them fails. CompositeBatchQuoteProvider
 * asks a selector which provider serves each stock and sends a batch provider its stocks in one
 * call. The helpers make stocks by id and quotes whose four prices equal the close. Quotes are
 * read out with QuoteIteratorUtils.toList.
 */
package com.garverel.quotes.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garverel.quotes.Quote;
import com.garverel.quotes.QuoteType;
import com.garverel.quotes.iterator.CollectionQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each test builds its own stocks and providers.
 */
class QuoteProviderCombinatorsTest {

	private static Stock stock(long id) {
		Stock stock = new Stock();
		stock.setId(id);
		stock.setName("S" + id);
		return stock;
	}

	/**
	 * The quote carries no stock; the providers or wrappers attach one.
	 */
	private static Quote quote(long time, double close) {
		return new Quote(new Date(time), close, close, close, close, 10);
	}

	/** Per-stock provider: the stock id gives the close; stock 2 fails; slower for low ids. */
	private static class PerStockProvider implements ConcurrentQuoteProvider {
		/**
		 * Returned as the concurrency level, which the batch wrapper reads.
		 */
		private final int level;

		PerStockProvider(int level) {
			this.level = level;
		}

		@Override
		public int getConcurrencyLevel() {
			return level;
		}

		@Override
		public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
			// Stock 2 fails before any delay.
			if (stock.getId() == 2)
				throw new IOException("no data");
			try {
				// Integer division gives 40 ms for stock 1, 13 for stock 3 and 10 for stock 4, so
				// with several threads the later stocks finish first.
				Thread.sleep(40 / stock.getId());
			} catch (InterruptedException e) {
				// The interruption is reported as an IOException, as the interface allows.
				throw new IOException(e);
			}
			// Two quotes at 1000 and 2000 ms, each with the stock id as its price.
			return new CollectionQuoteIterator(Arrays.asList(quote(1000, stock.getId()), quote(2000, stock.getId())));
		}

		@Override
		public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) {
			return QuoteIteratorUtils.EMPTY_ITERATOR;
		}
	}

	@Test
	void genericBatchKeepsStockOrderSetsTheStockAndSkipsAFailedStock() throws IOException {
		// Level 1 and level 4 must give the same result.
		for (int level : new int[] { 1, 4 }) {
			List<Stock> stocks = Arrays.asList(stock(1), stock(2), stock(3), stock(4));
			List<Quote> quotes = QuoteIteratorUtils.toList(new GenericBatchQuoteProvider(new PerStockProvider(level)).getEndOfDayQuotes(stocks, new Date(0), new Date(5000)));
			// Four stocks of two quotes each, less the two of the failing stock 2, gives 6.
			assertEquals(6, quotes.size(), "level " + level);
			// Quotes follow the order of the request even though stock 1 is the slowest, and each
			// carries the stock it was fetched for.
			long[] expected = { 1, 1, 3, 3, 4, 4 };
			for (int i = 0; i < quotes.size(); i++) {
				assertEquals(expected[i], quotes.get(i).getStock().getId());
				assertEquals(expected[i], quotes.get(i).getClose(), 0);
			}
		}
	}

	/**
	 * Throws the given failure when there is one; otherwise returns new quotes bound to the
	 * requested stock, built from the shared list. Intraday answers the same as end of day.
	 */
	private static QuoteProvider fixed(List<Quote> quotes, IOException failure) {
		return new QuoteProvider() {
			@Override
			public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
				if (failure != null)
					throw failure;
				List<Quote> copies = new ArrayList<>();
				for (Quote quote : quotes)
					copies.add(new Quote(stock, quote));
				return new CollectionQuoteIterator(copies);
			}

			@Override
			public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
				return getEndOfDayQuotes(stock, debut, fin);
			}
		};
	}

	@Test
	void forkedCompletesTheFirstProviderWithTheSecondInDateOrder() throws IOException {
		// The first provider is given 3000 before 1000; the second gives 1000, 2000 and 4000.
		QuoteProvider first = fixed(Arrays.asList(quote(3000, 1), quote(1000, 1)), null);
		QuoteProvider second = fixed(Arrays.asList(quote(1000, 2), quote(2000, 2), quote(4000, 2)), null);
		List<Quote> quotes = QuoteIteratorUtils.toList(new ForkedQuoteProvider(first, second).getIntradayQuotes(stock(1), new Date(0), new Date(5000)));
		// Merged by date: 1000 from the first (close 1), 2000 from the second, 3000 from the first
		// and 4000 from the second, four quotes in all.
		assertEquals(4, quotes.size());
		assertEquals(Arrays.asList(1000L, 2000L, 3000L, 4000L), Arrays.asList(quotes.get(0).getDate().getTime(), quotes.get(1).getDate().getTime(), quotes.get(2).getDate().getTime(), quotes.get(3).getDate().getTime()));
		assertEquals(1, quotes.get(0).getClose(), 0, "the first provider wins on a shared date");
		assertEquals(2, quotes.get(1).getClose(), 0);
	}

	@Test
	void forkedFallsBackOnTheOtherProviderAndFailsOnlyWhenBothFail() throws IOException {
		IOException down = new IOException("down");
		QuoteProvider ok = fixed(Arrays.asList(quote(1000, 2)), null);
		// The first provider fails and the second's single quote is returned; the next line
		// reverses the roles.
		assertEquals(1, QuoteIteratorUtils.toList(new ForkedQuoteProvider(fixed(null, down), ok).getEndOfDayQuotes(stock(1), new Date(0), new Date(5000))).size());
		assertEquals(1, QuoteIteratorUtils.toList(new ForkedQuoteProvider(ok, fixed(null, new IOException("x"))).getEndOfDayQuotes(stock(1), new Date(0), new Date(5000))).size());
		// When both fail, the first provider's own exception instance is thrown.
		assertSame(down, assertThrows(IOException.class, () -> new ForkedQuoteProvider(fixed(null, down), fixed(null, new IOException("x"))).getEndOfDayQuotes(stock(1), new Date(0), new Date(5000))));
	}

	@Test
	void compositeBatchSendsEachGroupToItsSelectedProviderInOneRequest() throws IOException {
		// Records each collection the batch provider receives.
		List<Collection<Stock>> batches = new ArrayList<>();
		// The single-stock methods throw, so the test fails if the composite asks the batch
		// provider stock by stock.
		BatchQuoteProvider batch = new BatchQuoteProvider() {
			@Override
			public QuoteIterator getEndOfDayQuotes(Collection<Stock> stocks, Date debut, Date fin) {
				batches.add(stocks);
				List<Quote> quotes = new ArrayList<>();
				for (Stock stock : stocks)
					quotes.add(new Quote(stock, quote(1000, 7)));
				return new CollectionQuoteIterator(quotes);
			}

			@Override
			public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) {
				throw new AssertionError("batch expected");
			}

			@Override
			public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) {
				throw new AssertionError("batch expected");
			}
		};
		QuoteProvider single = fixed(Arrays.asList(quote(1000, 9)), null);
		// Even ids go to the batch provider and odd ids to the single one; the composite must ask
		// for end-of-day quotes.
		QuoteProviderSelector selector = (type, stock) -> {
			assertEquals(QuoteType.EOD, type);
			return stock.getId() % 2 == 0 ? batch : single;
		};
		List<Quote> quotes = QuoteIteratorUtils.toList(new CompositeBatchQuoteProvider(selector).getEndOfDayQuotes(Arrays.asList(stock(1), stock(2), stock(3), stock(4)), new Date(0), new Date(5000)));
		// Stocks 2 and 4 reach the batch provider together in a single call.
		assertEquals(1, batches.size());
		assertEquals(2, batches.get(0).size());
		assertEquals(4, quotes.size());
		// Expected order is 1 and 3, from the single provider, then 2 and 4 from the batch.
		assertEquals(Arrays.asList(1L, 3L, 2L, 4L), Arrays.asList(quotes.get(0).getStock().getId(), quotes.get(1).getStock().getId(), quotes.get(2).getStock().getId(), quotes.get(3).getStock().getId()));
	}
}
