package com.garverel.quotes.provider;

import com.garverel.quotes.Quote;
import com.garverel.quotes.iterator.ChainedQuoteIterator;
import com.garverel.quotes.iterator.CollectionQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.quotes.iterator.StockQuoteIterator;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sert des lots d'instruments avec un fournisseur qui ne connaît que les demandes par instrument :
 * les instruments sont demandés l'un après l'autre, ou plusieurs à la fois si le fournisseur
 * l'accepte ({@link ConcurrentQuoteProvider}). Les cours sortent dans l'ordre des instruments et
 * chacun porte son instrument. L'échec d'un instrument est journalisé et n'arrête pas le lot.
 */
public class GenericBatchQuoteProvider implements BatchQuoteProvider {

	private Logger logger = Logger.getLogger(getClass().getName());

	private final QuoteProvider provider;

	public GenericBatchQuoteProvider(QuoteProvider provider) {
		this.provider = provider;
	}

	@Override
	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return provider.getEndOfDayQuotes(stock, debut, fin);
	}

	@Override
	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return provider.getIntradayQuotes(stock, debut, fin);
	}

	@Override
	public QuoteIterator getEndOfDayQuotes(Collection<Stock> stocks, Date debut, Date fin) throws IOException {
		// Only a ConcurrentQuoteProvider with a level above 1 gets parallel downloads.
		int level = provider instanceof ConcurrentQuoteProvider ? ((ConcurrentQuoteProvider)provider).getConcurrencyLevel() : 1;
		List<Stock> list = new ArrayList<>(stocks);
		// A single stock also takes the sequential path, so no pool is made for one request.
		if (level <= 1 || list.size() <= 1)
			return new ChainedQuoteIterator(new SequentialIterators(list, debut, fin));

		// Each stock is read in full by a worker; the results are handed on in stock order.
		ExecutorService executor = Executors.newFixedThreadPool(Math.min(level, list.size()), r -> {
			Thread thread = new Thread(r, "batch-quotes");
			thread.setDaemon(true);
			return thread;
		});
		List<Future<List<Quote>>> futures = new ArrayList<>();
		for (Stock stock : list)
			futures.add(executor.submit(() -> read(stock, debut, fin)));
		// Queued tasks still run, but the threads end once the queue is empty.
		executor.shutdown();
		return new ChainedQuoteIterator(new ConcurrentIterators(list, futures, executor));
	}

	/**
	 * An opening failure becomes an empty iterator, so one stock never stops the batch. Quotes are
	 * tagged with their stock.
	 */
	private QuoteIterator open(Stock stock, Date debut, Date fin) {
		try {
			return new StockQuoteIterator(stock, provider.getEndOfDayQuotes(stock, debut, fin));
		} catch (IOException | RuntimeException e) {
			logger.log(Level.WARNING, "Impossible de télécharger les cours de '" + stock.getName() + "'", e);
			return QuoteIteratorUtils.EMPTY_ITERATOR;
		}
	}

	/**
	 * Reads the whole stream in a worker. A read failure yields an empty list, so a future
	 * normally completes without exception.
	 */
	private List<Quote> read(Stock stock, Date debut, Date fin) {
		QuoteIterator iterator = open(stock, debut, fin);
		try {
			return QuoteIteratorUtils.toList(iterator);
		} catch (IOException | RuntimeException e) {
			logger.log(Level.WARNING, "Impossible de lire les cours de '" + stock.getName() + "'", e);
			return new ArrayList<>();
		} finally {
			iterator.close();
		}
	}

	/**
	 * Ouvre le flux de chaque instrument au moment où il est lu.
	 */
	private class SequentialIterators implements Iterator<QuoteIterator> {
		private final Iterator<Stock> stocks;
		private final Date debut, fin;

		SequentialIterators(List<Stock> stocks, Date debut, Date fin) {
			this.stocks = stocks.iterator();
			this.debut = debut;
			this.fin = fin;
		}

		@Override
		public boolean hasNext() {
			return stocks.hasNext();
		}

		@Override
		public QuoteIterator next() {
			// Each stream is opened only when the chain asks for the next stock.
			return open(stocks.next(), debut, fin);
		}
	}

	/**
	 * Attend le résultat de chaque instrument dans l'ordre ; les téléchargements restants sont
	 * abandonnés si le thread qui lit est interrompu.
	 */
	private class ConcurrentIterators implements Iterator<QuoteIterator> {
		private final List<Stock> stocks;
		private final List<Future<List<Quote>>> futures;
		private final ExecutorService executor;
		private int index;

		ConcurrentIterators(List<Stock> stocks, List<Future<List<Quote>>> futures, ExecutorService executor) {
			this.stocks = stocks;
			this.futures = futures;
			this.executor = executor;
		}

		@Override
		public boolean hasNext() {
			return index < futures.size();
		}

		@Override
		public QuoteIterator next() {
			if (!hasNext())
				throw new NoSuchElementException();
			// index advances before get, so a failed stock is skipped, never retried.
			Stock stock = stocks.get(index);
			Future<List<Quote>> future = futures.get(index++);
			try {
				return new CollectionQuoteIterator(future.get());
			} catch (InterruptedException e) {
				// Interrupts running downloads. index jumps to the end, so hasNext turns false and
				// the chain stops.
				executor.shutdownNow();
				index = futures.size();
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// Only throwables that read does not catch reach here; that stock yields no
				// quotes.
				logger.log(Level.WARNING, "Impossible de télécharger les cours de '" + stock.getName() + "'", e.getCause());
			}
			// Reached for an interrupted or failed stock.
			return QuoteIteratorUtils.EMPTY_ITERATOR;
		}
	}
}
