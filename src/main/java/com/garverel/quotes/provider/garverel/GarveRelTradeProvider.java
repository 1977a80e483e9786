/*
 * Downloads every trade of one stock for one UTC day as a gzip-compressed binary response and
 * reads it fully into a list before returning. The request URL holds the stock identifiers, the
 * day and caller-set extra parameters, and it is sent at once with a single attempt and no retry.
 * Endpoint, licence and extra parameters come from setters called before getTrades.
 */
package com.garverel.quotes.provider.garverel;

import com.garverel.quotes.Trade;
import com.garverel.quotes.provider.TradeProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class GarveRelTradeProvider implements TradeProvider {

	/**
	 * The constructor sets UTC, so the date parameter is the UTC calendar day of the given Date.
	 */
	private final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	private String endpoint;
	private String licence;
	/**
	 * Insertion-ordered, and appended after the built-in parameters. Values are URL-encoded as
	 * ISO-8859-1 and keys are appended as they are.
	 */
	private Map<String, String> parameters;

	public GarveRelTradeProvider() {

		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		endpoint = "https://quotes.provider.example/trades";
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

	public Collection<Trade> getTrades(Stock stock, Date date) throws IOException {
		// Same identifier rule as GarveRelQuoteProvider: a nonzero id or an ISIN is required.
		if (stock.getId() == 0L && stock.getIsin() == null)
			throw new IllegalArgumentException("La valeur '" + stock.getName() + "' n'a pas d'identifiant");
		StringBuilder query = new StringBuilder();
		query.append(endpoint).append("?format=binary");
		for (Map.Entry<String, String> param : getIdentifiers(stock).entrySet())
			query.append("&" + param.getKey() + "=" + URLEncoder.encode(param.getValue(), "ISO-8859-1"));
		query.append("&date=").append(DATE_FORMAT.format(date));
		for (Map.Entry<String, String> param : parameters.entrySet())
			query.append("&" + param.getKey() + "=" + URLEncoder.encode(param.getValue(), "ISO-8859-1"));

		// A single attempt with a 10 s connect timeout and a 30 s read timeout. A timeout
		// propagates to the caller as an IOException.
		HttpURLConnection conn = (HttpURLConnection)new URL(query.toString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		// The body is always read through GZIPInputStream, so a response that is not gzip makes
		// its constructor throw.
		conn.setRequestProperty("Accept-Encoding", "gzip");
		if (licence != null)
			conn.addRequestProperty("X-License", licence);
		// Sends the request. Any status below 400 is treated as success.
		int statusCode = conn.getResponseCode();
		if (statusCode < 400) {
			DataInputStream in = new DataInputStream(new GZIPInputStream(new BufferedInputStream(conn.getInputStream())));
			List<Trade> trades = new ArrayList<Trade>();
			// Reads records until EOFException. A record cut short at the end is discarded, and an
			// empty body gives an empty list.
			try {
				while (true)
					trades.add(read(in, stock));
			} catch (EOFException e) {
				// raf
			}
			return trades;
		} else {
			// Error statuses carry the code and server message but not the URL.
			throw new IOException("Téléchargement des transactions impossible : " + statusCode + " - " + conn.getResponseMessage());
		}
	}

	/**
	 * Same rules as GarveRelQuoteProvider.getIdentifiers: stockId when the id is nonzero, and
	 * country (if known) then isin when there is an ISIN.
	 */
	protected Map<String, String> getIdentifiers(Stock stock) {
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

	/**
	 * Record layout: trade time as epoch milliseconds (long), volume (long) and price (double).
	 * The stock is not in the stream and comes from the caller.
	 */
	private Trade read(DataInputStream in, Stock stock) throws IOException {
		Trade trade = new Trade();
		trade.setStock(stock);
		trade.setDate(new Date(in.readLong()));
		trade.setVolume(in.readLong());
		trade.setCours(in.readDouble());
		return trade;
	}

}
