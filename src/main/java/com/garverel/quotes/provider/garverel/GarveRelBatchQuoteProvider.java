/*
 * Fetches end-of-day quotes for many stocks with one request per group of at most partitionSize
 * stocks, and chains the per-group iterators into one. Each request URL is built from
 * subclass-supplied identifiers plus the endpoint, licence, extra parameters and UTC DATE_FORMAT
 * inherited from GarveRelQuoteProvider. Because one response mixes stocks, each group also gets a
 * subclass-supplied StockResolver that maps every record's key back to a Stock.
 */
package com.garverel.quotes.provider.garverel;

import com.garverel.quotes.QuoteType;
import com.garverel.quotes.iterator.ChainedQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.BatchQuoteProvider;
import com.garverel.quotes.provider.StockResolver;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class GarveRelBatchQuoteProvider extends GarveRelQuoteProvider implements BatchQuoteProvider {

	/**
	 * Maximum stocks per request: with 100, 250 stocks give groups of 100, 100 and 50. Zero or
	 * less never equals a group size, so every stock lands in a single request.
	 */
	private int partitionSize = 100;

	public void setPartitionSize(int partitionSize) {
		this.partitionSize = partitionSize;
	}

	/**
	 * No connection opens here, because GarveRelQuoteIterator connects only on its first
	 * nextQuote. An empty collection gives a chained iterator over no groups.
	 */
	public QuoteIterator getEndOfDayQuotes(Collection<Stock> stocks, Date debut, Date fin) throws IOException {
		List<List<Stock>> groups = partition(stocks, partitionSize);
		List<QuoteIterator> iterators = new ArrayList<QuoteIterator>();
		for (List<Stock> group : groups)
			iterators.add(getQuotes(group, debut, fin));
		return new ChainedQuoteIterator(iterators);
	}

	/**
	 * Builds the same URL shape as the single-stock request in GarveRelQuoteProvider, but the
	 * identifiers cover the whole group and the type is always EOD.
	 */
	private QuoteIterator getQuotes(Collection<Stock> stocks, Date debut, Date fin) throws IOException {
		StringBuilder query = new StringBuilder();
		query.append(endpoint).append("?format=binary");
		for (Map.Entry<String, String> param : getIdentifiers(stocks).entrySet())
			query.append("&" + param.getKey() + "=" + URLEncoder.encode(param.getValue(), "ISO-8859-1"));
		query.append("&start=").append(DATE_FORMAT.format(debut));
		query.append("&end=").append(DATE_FORMAT.format(fin));
		query.append("&type=").append(QuoteType.EOD.ordinal());
		for (Map.Entry<String, String> param : parameters.entrySet())
			query.append("&" + param.getKey() + "=" + URLEncoder.encode(param.getValue(), "ISO-8859-1"));
		// Uses the resolver constructor, so each record begins with a UTF stock key that
		// getResolver's result must understand.
		return new GarveRelQuoteIterator(getResolver(stocks), new URL(query.toString()), licence);
	}

	/**
	 * Returns query parameters that identify every stock in the group. Values are URL-encoded and
	 * keys are appended as they are.
	 */
	protected abstract Map<String, String> getIdentifiers(Collection<Stock> stocks);

	/**
	 * Returns the resolver used for one group's response, so it has to recognise the keys for
	 * exactly those stocks.
	 */
	protected abstract StockResolver getResolver(Collection<Stock> stocks);

	/**
	 * Preserves iteration order. Only the last group can be smaller than size, and empty input
	 * gives an empty list.
	 */
	private <T> List<List<T>> partition(Collection<T> elements, int size) {
		List<List<T>> partitions = new ArrayList<List<T>>();
		List<T> partition = new ArrayList<T>();
		for (T member : elements) {
			partition.add(member);
			if (partition.size() == size) {
				partitions.add(partition);
				partition = new ArrayList<T>();
			}
		}
		if (!partition.isEmpty())
			partitions.add(partition);
		return partitions;
	}

}
