/*
 * Streams the quotes of one ABCBourse request. The first nextQuote opens the HTTP connection,
 * retrying on timeouts, and wraps the body in a QuoteStream that later calls keep reading. Built
 * with a Stock, the iterator stamps every quote with that stock and reads no ISIN per record.
 * Built with a resolver, each record carries an ISIN that the stream resolves. An HTTP error or a
 * status timeout is logged and leaves qs unset, so nextQuote returns null.
 */
package com.garverel.quotes.provider.abcbourse;

import com.garverel.quotes.Quote;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.StockResolver;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p><b>Système :</b> Lecture des quotes en provenance du serveur ABCBourse.</p>
 *
 */
class ABCBourseQuoteIterator implements QuoteIterator {

	private Logger log = Logger.getLogger(getClass().getName());
	
	private URL url;
	
	private QuoteStream qs;
	private Stock stock;
	private StockResolver resolver;
	private HttpURLConnection conn;
	
	/**
	 * Constructeur.
	 * @param stock Stock associé aux quotes
	 * @param url Source des données (intra-day)
	 */
	public ABCBourseQuoteIterator(Stock stock, URL url) {
		this.url = url;
		this.stock = stock;
	}

	/**
	 * Constructeur.
	 * @param url Source des données (endday)
	 */
	public ABCBourseQuoteIterator(StockResolver resolver, URL url) {
		this.url = url;
		this.resolver = resolver;
	}
	/**
	 * Returns null at end of data or when the download could not start; while qs stays null, each
	 * call attempts to open again.
	 */
	public Quote nextQuote() throws IOException {
		if (qs == null) {
			open(url);
		}
		// Téléchargement impossible (erreur déjà journalisée)
		if (qs == null) return null;
		Quote quote = qs.readQuote(stock == null);
		
		// Associer le stock demandé à la quote
		if (quote != null && stock != null) {
			quote.setStock(stock);
		}
		return quote;
	}
	
	public void close() {
		try {
			if (qs != null) qs.close();
		} catch (IOException e) {
			log.log(Level.WARNING, "Erreur à la fermeture de la connexion ABCBourse", e);
		}
	}
	
	private void open(URL url)  throws IOException{
		conn=open(url, 5);
		try {
			if (conn.getResponseCode() < 400) {
				try {
					qs = new QuoteStream(conn.getInputStream(), resolver);
					// The offset must be the last query parameter, since the text after the last
					// '=' is parsed: '...&offset=3' gives 3. The session date for that offset
					// anchors the minute timestamps of intraday records.
					if (url.toString().contains("&offset=")) {
						int offset = Integer.parseInt(url.toString().substring(url.toString().lastIndexOf("=") + 1));
						qs.setDay(ABCBourseOffsets.toDate(System.currentTimeMillis(), offset));
					}
				} catch (IOException e) {
					throw new IOException("Téléchargement des cours impossible (" + url + ")", e);
				}
			} else {
				qs = null;
				String message = "Téléchargement des cours impossible : " + conn.getResponseCode() + " - " + conn.getResponseMessage() + " (" + url + ")";
				log.warning(message);
			}
		} catch (SocketTimeoutException e) {
			String message = "Téléchargement des cours impossible : " + e.getMessage() + " (" + url + ")";
			log.warning(message);
		}
	}

	private HttpURLConnection open(URL url,int retries) throws IOException {
		boolean retry=true;
		int retryCount=0;
		HttpURLConnection conn=null;
		while (retry) {
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000); // timeout de connexion (10s)
				conn.setReadTimeout(20000);
				conn.setUseCaches(false);

				conn.getResponseCode(); // Déclenche le téléchargement ...				
				retry=false;
			}catch(SocketTimeoutException e) {
				// retryCount is incremented before the sleep, so with retries 5 the waits are 300,
				// 600, 900, 1200 and 1500 ms, and the sixth timeout throws, making six attempts in
				// all.
				if (retryCount++<retries) {
					try {
						Thread.sleep(retryCount*300);
						log.info("Retry "+retryCount+" : "+conn.getURL());
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}else {
					throw (IOException)new SocketTimeoutException("Interruption après " + retries + " tentatives : " +  url).initCause(e );
				}
			}
		}

		return conn;
	}
}
