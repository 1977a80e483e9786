package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.commons.Tick;
import com.garverel.quotes.Quote;
import com.garverel.quotes.filter.QuoteFilter;
import com.garverel.quotes.iterator.FilterQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.TimeZoneShiftQuoteIterator;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Télécharge les cours de clôture des segments ou des valeurs choisis sur une période, par les
 * abonnements de chacun ({@link SubscriptionQuoteDownloader}), et les enregistre dans le cache des
 * cours journaliers. Le listener suit les abonnements, la progression et la fin du téléchargement.
 */
public class QuoteDownloadThread extends Thread {

	private Logger logger = Logger.getLogger(getClass().getName());

	private DownloadListener listener;
	private List<Segment> segments;
	private Collection<Stock> stocks;
	private boolean fullDownload;
	private Date start;
	private Date end;

	/**
	 * These flags are volatile because cancel, isRunning and isStalled read or write them from
	 * other threads.
	 */
	private volatile boolean running;
	private volatile boolean cancelled;
	private volatile boolean completed;
	private volatile QuoteIterator current;
	private final List<Stock> updatedStocks = new ArrayList<>();

	public QuoteDownloadThread() {
		super("downQuotes");
		// As a daemon, the thread does not keep the JVM alive when the application exits.
		setDaemon(true);
	}

	public void setFinishListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Télécharger des segments entiers ; remplace les valeurs choisies auparavant.
	 */
	public void setSegments(List<Segment> segments) {
		// Only one mode is active at a time. run checks segments first and ignores an empty stock
		// selection.
		this.segments = segments;
		this.stocks = null;
	}

	/**
	 * Télécharger une sélection de valeurs ; remplace les segments choisis auparavant.
	 */
	public void setStocks(Collection<Stock> stocks) {
		this.stocks = stocks;
		this.segments = null;
	}

	/**
	 * Téléchargement complet : les cours reçus remplacent tous ceux de la période en cache, au
	 * lieu de s'y ajouter.
	 */
	public void setFullDownload(boolean fullDownload) {
		this.fullDownload = fullDownload;
	}

	public void setPeriod(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * Running from the call to start, so a caller polling right after start sees it running.
	 */
	@Override
	public synchronized void start() {
		running = true;
		super.start();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Le thread s'est arrêté sans aller au bout du téléchargement (erreur ou arrêt demandé).
	 */
	public boolean isStalled() {
		return !running && !completed;
	}

	/**
	 * Arrête le téléchargement : le flux en cours de lecture est fermé.
	 */
	public void cancel() {
		cancelled = true;
		// Reads the volatile field once, so the null check and the close act on the same iterator
		// even if store clears current in between.
		QuoteIterator iterator = current;
		if (iterator != null)
			iterator.close();
		// The interrupt also ends any wait that checks the thread's interrupt flag.
		interrupt();
	}

	/**
	 * Valeurs dont des cours ont été enregistrés.
	 */
	public List<Stock> getUpdatedStocks() {
		return updatedStocks;
	}

	@Override
	public void run() {
		// Also set here for the case where run is called without going through start.
		running = true;
		try {
			if (listener != null)
				listener.showConnecting();
			SubscriptionQuoteDownloader provider = new SubscriptionQuoteDownloader();
			provider.setListener(listener);
			// Both bounds are truncated to UTC midnight, which is how end-of-day dates arrive from
			// the stream.
			Date debut = DateHelper.startOfDayIn(start, TimeZone.getTimeZone("UTC"));
			Date fin = DateHelper.startOfDayIn(end, TimeZone.getTimeZone("UTC"));
			if (segments != null) {
				int done = 0;
				for (Segment segment : segments) {
					if (cancelled)
						break;
					// A total of 0 turns off per-stock progress. Progress here counts segments,
					// for example 2 of 5 segments gives 40%.
					store(provider.getEndOfDayQuotes(segment, debut, fin), 0);
					progress(++done, segments.size());
				}
			} else if (stocks != null && !stocks.isEmpty()) {
				// With a stock selection, progress counts the distinct stocks received out of the
				// number requested.
				store(provider.getEndOfDayQuotes(stocks, debut, fin), stocks.size());
			}
			if (!updatedStocks.isEmpty())
				DownloadEventBus.getInstance().notifyListeners(this, new ArrayList<>(updatedStocks));
			// A cancel that lands after the last segment still leaves completed false, so
			// isStalled reports true.
			completed = !cancelled;
			logger.info("Téléchargement des cours terminé : " + updatedStocks.size() + " valeurs mises à jour");
			if (listener != null)
				listener.onDownloadFinished(completed, null);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Echec du téléchargement des cours", e);
			if (listener != null)
				listener.onDownloadFinished(false, e.getMessage());
		} finally {
			// Cleared last, after completed, so a poller never sees running false while completed
			// is still unset.
			running = false;
		}
	}

	/**
	 * Reads the whole stream, grouping the quotes by stock, then stores each stock's series. With
	 * total above zero the progress follows the number of stocks received.
	 */
	private void store(QuoteIterator iterator, int total) throws Exception {
		// EOD dates come at UTC midnight; the cache holds them at local midnight. Only coherent
		// quotes are kept for shares.
		iterator = new FilterQuoteIterator(new TimeZoneShiftQuoteIterator(iterator, TimeZone.getDefault()),
				(QuoteFilter & Serializable) quote -> quote.getStock() != null && (!quote.getStock().isType(SegmentType.ACT) || quote.isCoherent()));
		// Published so that cancel can close this stream and release a thread blocked in
		// nextQuote.
		current = iterator;
		// Insertion order keeps the stocks in the order the stream first delivered them, and the
		// cache writes follow that order.
		Map<Stock, List<Tick>> series = new LinkedHashMap<>();
		try {
			Quote quote;
			while (!cancelled && (quote = iterator.nextQuote()) != null) {
				List<Tick> ticks = series.get(quote.getStock());
				if (ticks == null) {
					ticks = new ArrayList<>();
					series.put(quote.getStock(), ticks);
					// Progress moves on the first quote of each new stock. For example, the 3rd of
					// 10 stocks gives 30%.
					if (total > 0)
						progress(series.size(), total);
				}
				ticks.add(new Tick(quote));
			}
		} finally {
			current = null;
			iterator.close();
		}
		// After a cancel nothing is written. The series already read for this call are dropped.
		if (cancelled)
			return;
		for (Map.Entry<Stock, List<Tick>> entry : series.entrySet()) {
			Stock stock = entry.getKey();
			// The removal uses the original start and end, not the UTC-truncated bounds sent to
			// the provider.
			if (fullDownload)
				DailyTickCache.getInstance().removeTicksBetween(stock, start, end);
			DailyTickCache.getInstance().mergeTicks(stock, entry.getValue());
			// Refreshed after the merge so that the last-tick cache sees the new ticks.
			LastTickCache.getInstance().refresh(stock);
			updatedStocks.add(stock);
		}
	}

	private void progress(int current, int total) {
		if (listener != null) {
			// Integer division rounds down, for example 1 of 3 gives 33. total is always above
			// zero at both call sites.
			listener.updateProgress(100 * current / total);
			listener.setProgressRatio(current, total);
		}
	}
}
