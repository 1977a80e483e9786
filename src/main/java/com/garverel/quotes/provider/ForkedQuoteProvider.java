/*
 * Merges two providers' quotes for one stock into a single chronological iterator. Both request
 * kinds go through merge, which calls read to load each source fully into a list. The lists are
 * then overlaid in a TreeMap keyed by timestamp, with the second provider's quotes put first so
 * that the first provider wins ties. The verbose flag only adds a log line with the counts.
 */
package com.garverel.quotes.provider;

import com.garverel.quotes.Quote;
import com.garverel.quotes.iterator.CollectionQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Demande les cours aux deux fournisseurs et complète ceux du premier par ceux du second : à date
 * égale, le cours du premier est gardé. Les cours sortent dans l'ordre chronologique. Si l'un des
 * fournisseurs échoue, les cours de l'autre sont renvoyés ; si les deux échouent, l'erreur du
 * premier est transmise.
 */
public class ForkedQuoteProvider implements QuoteProvider {

	private Logger logger = Logger.getLogger(getClass().getName());

	private final QuoteProvider provider;
	private final QuoteProvider complement;
	private boolean verbose;

	public ForkedQuoteProvider(QuoteProvider provider, QuoteProvider complement) {
		this.provider = provider;
		this.complement = complement;
	}

	/**
	 * Journalise le nombre de cours reçus de chaque fournisseur.
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	@Override
	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return merge(stock, debut, fin, false);
	}

	@Override
	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return merge(stock, debut, fin, true);
	}

	private QuoteIterator merge(Stock stock, Date debut, Date fin, boolean intraday) throws IOException {
		// Keeps the first provider's failure so it can be rethrown if the second provider also
		// fails; a failure of the second alone is only logged.
		Exception error = null;
		List<Quote> first = null, second = null;
		try {
			first = read(provider, stock, debut, fin, intraday);
		} catch (IOException | RuntimeException e) {
			error = e;
			logger.log(Level.WARNING, "Echec du premier fournisseur de cours de '" + stock.getName() + "'", e);
		}
		try {
			second = read(complement, stock, debut, fin, intraday);
		} catch (IOException | RuntimeException e) {
			logger.log(Level.WARNING, "Echec du second fournisseur de cours de '" + stock.getName() + "'", e);
			// The error is rethrown only when both providers failed. It can hold only an
			// IOException or a RuntimeException, so one of the two casts applies.
			if (first == null) {
				if (error instanceof IOException)
					throw (IOException)error;
				throw (RuntimeException)error;
			}
		}
		// put replaces existing entries, so writing the first provider last keeps its quote at a
		// shared timestamp. If the first provider has t1 and t2 and the second has t2 and t3, the
		// result is first t1, first t2 and second t3.
		Map<Long, Quote> quotes = new TreeMap<>();
		if (second != null)
			for (Quote quote : second)
				quotes.put(quote.getDate().getTime(), quote);
		if (first != null)
			for (Quote quote : first)
				quotes.put(quote.getDate().getTime(), quote);
		if (verbose)
			logger.info("Cours de '" + stock.getName() + "' : " + (first != null ? first.size() : "échec") + " du premier fournisseur, "
					+ (second != null ? second.size() : "échec") + " du second, " + quotes.size() + " au total");
		return new CollectionQuoteIterator(new ArrayList<>(quotes.values()));
	}

	private List<Quote> read(QuoteProvider source, Stock stock, Date debut, Date fin, boolean intraday) throws IOException {
		QuoteIterator iterator = intraday ? source.getIntradayQuotes(stock, debut, fin) : source.getEndOfDayQuotes(stock, debut, fin);
		try {
			List<Quote> quotes = new ArrayList<>();
			// Quotes without a date are dropped because merge keys them by getDate().getTime();
			// the finally block closes the iterator even when toList throws.
			for (Quote quote : QuoteIteratorUtils.toList(iterator))
				if (quote.getDate() != null)
					quotes.add(quote);
			return quotes;
		} finally {
			iterator.close();
		}
	}
}
