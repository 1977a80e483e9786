/*
 * Streams quotes from a gzip-compressed binary HTTP response and opens the connection lazily on
 * the first nextQuote call. Socket timeouts while connecting are retried a fixed number of times.
 * Each record's stock comes either from the one Stock given at construction or from a
 * StockResolver fed a UTF key read at the start of the record. End of stream yields null, and
 * close disconnects.
 */
package com.garverel.quotes.provider.garverel;

import com.garverel.quotes.Quote;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.StockResolver;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

class GarveRelQuoteIterator implements QuoteIterator {

	private Logger log = Logger.getLogger(getClass().getName());
	private Stock stock;
	private StockResolver resolver;
	private URL url;
	private String licence;
	private HttpURLConnection conn;
	private DataInputStream in;

	/**
	 * Records in this mode carry no stock key, and every quote is assigned this stock.
	 */
	GarveRelQuoteIterator(Stock stock, URL url, String licence) {
		this.stock = stock;
		this.url = url;
		this.licence = licence;
	}

	/**
	 * Records in this mode start with a UTF key that the resolver turns into the quote's stock.
	 */
	GarveRelQuoteIterator(StockResolver resolver, URL url, String licence) {
		this.resolver = resolver;
		this.url = url;
		this.licence = licence;
	}

	/**
	 * An EOFException anywhere in a record, including partway through, returns null, so a
	 * truncated last record is dropped.
	 */
	public Quote nextQuote() throws IOException {
		if (conn == null)
			open(url);
		try {
			return read(in);
		} catch (EOFException e) {
			return null;
		}
	}

	/**
	 * Before the first nextQuote, conn is still null and this does nothing.
	 */
	public void close() {
		if (conn != null)
			conn.disconnect();
	}

	/**
	 * Record layout with DataInputStream big-endian reads: optional UTF key, date as epoch
	 * milliseconds (long), volume (long), then open, high, low and close as doubles.
	 */
	private Quote read(DataInputStream in) throws IOException {
		Quote quote = new Quote();
		if (stock != null)
			quote.setStock(stock);
		else
			quote.setStock(resolver.resolve(in.readUTF()));
		quote.setDate(new Date(in.readLong()));
		quote.setVolume(in.readLong());
		quote.setOpen(in.readDouble());
		quote.setHigh(in.readDouble());
		quote.setLow(in.readDouble());
		quote.setClose(in.readDouble());
		return quote;
	}

	/**
	 * Any status below 400 is accepted. The body must be gzip data, otherwise the GZIPInputStream
	 * constructor throws.
	 */
	private void open(URL url) throws IOException {
		conn = open(url, 5);
		int statusCode = conn.getResponseCode();
		if (statusCode < 400) {
			in = new DataInputStream(new GZIPInputStream(new BufferedInputStream(conn.getInputStream())));
		} else {
			throw new IOException("Téléchargement des cours impossible : " + statusCode + " - " + conn.getResponseMessage() + " (" + url + ")");
		}
	}

	/**
	 * Only SocketTimeoutException is retried, and other IOExceptions propagate at once. With
	 * retries = 5 there are up to six attempts, with pauses of 300, 600, 900, 1200 and 1500 ms.
	 */
	private HttpURLConnection open(URL url, int retries) throws IOException {
		boolean retry = true;
		int retryCount = 0;
		HttpURLConnection conn = null;
		while (retry) {
			try {
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				conn.setRequestProperty("Accept-Encoding", "gzip");
				if (licence != null)
					conn.addRequestProperty("X-License", licence);
				// Forces the request to be sent here, so a timeout happens inside the retry loop
				// rather than later in open(URL).
				conn.getResponseCode();
				retry = false;
			} catch(SocketTimeoutException e) {
				if (retryCount++ < retries) {
					try {
						Thread.sleep(retryCount * 300);
						log.info("Retry " + retryCount + " : " + conn.getURL());
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					continue;
				}
				// After the last retry, a new SocketTimeoutException naming the URL is thrown,
				// carrying the final timeout as its cause.
				throw (IOException)new SocketTimeoutException("Interruption après " + retries + " tentatives"+ " : " + url).initCause(e);
			}
		}
		return conn;
	}

}
