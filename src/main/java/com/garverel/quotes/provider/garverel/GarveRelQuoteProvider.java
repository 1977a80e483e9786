/*
 * Builds a binary-format quote request for one stock: identifiers, a UTC start and end day, the
 * quote type ordinal and caller-set extra parameters. It returns a GarveRelQuoteIterator bound to
 * that stock, which sends the request only when first read. Endpoint, licence and parameters are
 * set through setters before requests are made, and they are protected so the batch subclass
 * reuses them.
 */
package com.garverel.quotes.provider.garverel;

import com.garverel.quotes.QuoteType;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class GarveRelQuoteProvider implements QuoteProvider {

	/**
	 * The constructor sets UTC, so each Date is rendered as its UTC calendar day in yyyyMMdd form,
	 * whatever the JVM's default zone.
	 */
	protected final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	protected String endpoint;
	protected String licence;
	/**
	 * A LinkedHashMap keeps extra parameters in the order first set. Setting an existing key
	 * replaces its value but keeps its position.
	 */
	protected Map<String, String> parameters;

	public GarveRelQuoteProvider() {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		endpoint = "http://quotes.provider.example/quotes";
		parameters = new LinkedHashMap<String, String>();
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return getQuotes(stock, debut, fin, QuoteType.EOD);
	}

	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return getQuotes(stock, debut, fin, QuoteType.INTRADAY);
	}

	private QuoteIterator getQuotes(Stock stock, Date debut, Date fin, QuoteType type) throws IOException {
		// A stock needs a nonzero id or an ISIN. Otherwise the request is rejected before any URL
		// is built.
		if (stock.getId() == 0L && stock.getIsin() == null)
			throw new IllegalArgumentException("La valeur '" + stock.getName() + "' n'a pas d'identifiant");
		StringBuilder query = new StringBuilder();
		query.append(endpoint).append("?format=binary");
		for (Map.Entry<String, String> param : getIdentifiers(stock, type).entrySet())
			query.append("&" + param.getKey() + "=" + URLEncoder.encode(param.getValue(), "ISO-8859-1"));
		query.append("&start=").append(DATE_FORMAT.format(debut));
		query.append("&end=").append(DATE_FORMAT.format(fin));
		// The type is sent as its enum ordinal, so reordering QuoteType constants changes what the
		// server receives.
		query.append("&type=").append(type.ordinal());
		// Extra parameters come last. A key that repeats a built-in name such as start is appended
		// as a second occurrence.
		for (Map.Entry<String, String> param : parameters.entrySet())
			query.append("&" + param.getKey() + "=" + URLEncoder.encode(param.getValue(), "ISO-8859-1"));
		return new GarveRelQuoteIterator(stock, new URL(query.toString()), licence);
	}

	/**
	 * Sends stockId when the id is nonzero. When there is an ISIN, it sends isin, preceded by
	 * country when the exchange and its country are known. Both identifiers can appear together.
	 */
	protected Map<String, String> getIdentifiers(Stock stock, QuoteType type) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		if (stock.getId() != 0L)
			parameters.put("stockId", String.valueOf(stock.getId()));
		if (stock.getIsin() != null) {
			if (stock.getExchange() != null && stock.getExchange().getPays() != null)
				parameters.put("country", stock.getExchange().getPays().getCode());
			parameters.put("isin", stock.getIsin());
		}
		return parameters;
	}

}
