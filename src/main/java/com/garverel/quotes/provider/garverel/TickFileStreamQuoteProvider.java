/*
 * Requests tick-file data for one stock, with type 0 for end-of-day and 1 for intraday. The
 * request is sent immediately and the response stream is wrapped in a TickFileStreamQuoteIterator.
 * That iterator reads length-prefixed chunks, each starting with a header that says whether the
 * chunk is gzip-compressed and how dates are encoded. End-of-day results are further wrapped in a
 * FilterQuoteIterator with a DateQuoteFilter built from the requested range.
 */
package com.garverel.quotes.provider.garverel;

import com.garverel.quotes.filter.DateQuoteFilter;
import com.garverel.quotes.iterator.FilterQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TickFileStreamQuoteProvider implements QuoteProvider {

	/**
	 * The constructor sets UTC, so start and end are UTC calendar days in yyyyMMdd form.
	 */
	private final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	private String endpoint;
	private String licence;

	public TickFileStreamQuoteProvider() {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		endpoint = "http://quotes.provider.example/broker/quotes";
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return getQuotes(stock, debut, fin, 0);
	}

	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return getQuotes(stock, debut, fin, 1);
	}

	public QuoteIterator getQuotes(Stock stock, Date debut, Date fin, int type) throws IOException {
		// Any one of three identifiers is enough: the stock's id under the FTN.PLISIN key, an
		// ISIN, or a nonzero numeric id.
		if (stock.getId("FTN.PLISIN") == null && stock.getIsin() == null && stock.getId() == 0)
			throw new IllegalArgumentException("La valeur '" + stock.getName() + "' n'a pas d'identifiant");

		StringBuilder query = new StringBuilder();
		query.append(endpoint).append("?type=").append(type);
		if (stock.getId("FTN.PLISIN") != null)
			query.append("&plisin=").append(stock.getId("FTN.PLISIN"));
		if (stock.getExchange() != null && stock.getExchange().getMic() != null)
			query.append("&mic=").append(stock.getExchange().getMic());
		if (stock.getIsin() != null)
			query.append("&isin=").append(stock.getIsin());
		// stockId is always sent and is 0 when the stock has no numeric id.
		query.append("&stockId=").append(stock.getId());
		query.append("&start=").append(DATE_FORMAT.format(debut));
		query.append("&end=").append(DATE_FORMAT.format(fin));

		URL url = new URL(query.toString());
		// Unlike GarveRelQuoteIterator, this connects here, with one attempt and 10 s connect and
		// read timeouts. No Accept-Encoding is requested, because compression is read per chunk
		// from each chunk header.
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (licence != null)
			conn.addRequestProperty("X-License", licence);
		int statusCode = conn.getResponseCode();
		// Any status below 400 counts as success. The returned iterator owns the response stream
		// and closes it on close.
		if (statusCode < 400) {
			QuoteIterator iter = new TickFileStreamQuoteIterator(stock, conn.getInputStream());
			// Only end-of-day results pass through the date filter, and intraday quotes are
			// returned as the stream delivers them.
			if (type == 0)
				iter = new FilterQuoteIterator(new DateQuoteFilter(debut, fin), iter);
			return iter;
		} else {
			throw new IOException("Téléchargement des cours impossible : " + statusCode + " - " + conn.getResponseMessage() + " (" + url + ")");
		}
	}

}
