package com.garverel.axialfinance.downloads;

import com.garverel.commons.Tick;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Téléchargeur des cours intrajournaliers (clé de configuration histo.intraday) : les cours sont
 * demandés au fournisseur de l'abonnement de la valeur.
 */
public class IntradayTickDownloader extends AbstractTickDownloader2 {

	/**
	 * Fournit le quote provider utilisé par le téléchargeur.
	 */
	public QuoteProvider getProvider() {
		// Each call builds a new SubscriptionQuoteDownloader, so no provider state carries over
		// from one download to the next.
		return new SubscriptionQuoteDownloader();
	}

	@Override
	public List<Tick> downloadTicks(Stock stock, Date from, Date to) throws IOException {
		final long t0 = System.currentTimeMillis();
		final List<Tick> ticks = new ArrayList<Tick>();
		QuoteIterator iterator = getProvider().getIntradayQuotes(stock, from, to);
		try {
			QuoteIteratorUtils.copy(iterator, ticks);
		} finally {
			// Closed even when the copy throws, so the stream is released while the exception
			// still reaches the caller.
			iterator.close();
		}
		// The time logged covers both the request and the full copy of the stream.
		logger.info("Cours intraday disponibles " + stock.getName() + " : " + ticks.size() + " ticks en " + (System.currentTimeMillis() - t0) + " msec");
		return ticks;
	}
}
