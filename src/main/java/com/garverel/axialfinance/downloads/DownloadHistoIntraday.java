/*
 * Daemon thread that downloads the recent intraday tick history of each stock selected in an
 * IntradayDownloadDialog, stores it and refreshes that stock's intraday graphs when data arrived.
 * The progress view, duration and chart must be set before start, because run and downloadIntraday
 * use them directly. A caller stops the download with setRunning(false), which is checked between
 * stocks. Two counters, updated stocks and stocks without data, feed the summary written to the
 * dialog log.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.GraphScreen;
import com.garverel.axialfinance.graphiques.intraday.IntradayDownloadDialog;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.quotes.repository.DateRange;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DownloadHistoIntraday extends Thread {
	private Logger logger = Logger.getLogger(getClass().getName());
	/** Abonnement historiques intraday */
	protected Abonnement subscription;
	/**
	 * Set to true at the start of run and checked before each stock, so a stop takes effect only
	 * once the current stock's download has finished.
	 */
	protected boolean running;
	/** Durée du téléchargement */
	protected Duration context;
	/** Vue de progression du téléchargement */
	protected IntradayDownloadDialog progressView;
	/** Fenêtre d'affichage des graphiques, à actualiser après le téléchargement d'un flux */
	protected GraphScreen chart;
	/** Nombre de valeurs mises à jour */
	protected int stocksUpdated;
	/** Nombre de valeurs pour lesquelles aucune donnée n'a été reçue */
	protected int missingCount;
	
	public DownloadHistoIntraday() {
		super("downHistoIntra");
		// As a daemon, this thread does not keep the JVM alive when the application exits.
		setDaemon(true);
	}
	
	public void run() {
		running = true;
		progressView.log(Messages.getLocalizedString("mes.loginon"));
		
		// Y a-t-il un abonnement au flux ?
		List<Abonnement> subscriptions = new SubscriptionDao().findDefaults();
		// Only emptiness is tested; with no default subscription, run returns without writing a
		// summary or touching the download and stop buttons.
		if(subscriptions.isEmpty()) {
			// Aucun abonnement défini, arrêter le téléchargement
			JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
				Messages.getLocalizedString("mes.no.abon.flux"), Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		progressView.log(Messages.getLocalizedString("mes.opencon"));
		progressView.log(Messages.getLocalizedString("mes.downloadon"));
		
		// The counters are reset here so that reportSummary counts only this run.
		stocksUpdated = 0;
		missingCount = 0;
		Collection<Stock> stocks = progressView.getSelectedStocks();

		// Téléchargement de l'historique intraday pour chaque valeur sélectionnée
		int progress = 0;
		for(Stock stock : stocks) {
			// On a stop, the summary uses the stop message and run returns without re-enabling
			// download or disabling stop.
			if(!running) {
				reportSummary(Messages.getLocalizedString("mes.downstop"));
				return;
			}
			
			// One stock's failure is logged and the loop moves on; that stock counts in neither
			// counter, and the bar may not advance for it if the failure comes before setValue.
			try {
				downloadIntraday(stock, progress++);
			} catch(Exception e) {
				logger.log(Level.WARNING, "Impossible obtenir histo intradays de " + stock.getName(), e);
				progressView.log("Impossible obtenir intradays : " + stock.getName());
			}
		}

		reportSummary(Messages.getLocalizedString("mes.downfini"));
		progressView.setDownloadEnabled(true);
		progressView.setStopEnabled(false);
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void setRunning(boolean b) {
		running = b;
	}
	
	public void setContext(Duration duration) {
		this.context = duration;
	}
	
	public void setProgressView(IntradayDownloadDialog histoIntradayProgress2) {
		progressView = histoIntradayProgress2;
	}
	
	public void setChart(GraphScreen chartScreen) {
		chart = chartScreen;
	}
	
	// Affichage du rapport de synthèse du téléchargement
	protected void reportSummary(String title) {
		progressView.log("\n  " + title + "  " + stocksUpdated + " " + Messages.getLocalizedString("mes.stocksupdated"));
		// Picks the plural label above one missing stock: 1 gives "word.stock", 3 gives
		// "word.stocks", and 0 writes no line.
		if(missingCount > 1)
			progressView.log(Messages.getLocalizedString("mes.intramissing") + " : " +
				missingCount + " " + Messages.getLocalizedString("word.stocks"));
		else if(missingCount > 0)
			progressView.log(Messages.getLocalizedString("mes.intramissing") + " : " +
				missingCount + " " + Messages.getLocalizedString("word.stock"));
		
		progressView.log("");
	}
	
	/**
	 * Charge l'historique intraday d'une valeur et actualise le graphe
	 */
	private void downloadIntraday(Stock stock, int progress) throws Exception {
		// The downloader is looked up under "histo.intraday" for every stock; a component of
		// another type fails the cast, and run's loop catches that failure.
		AbstractTickDownloader2 downloader = (AbstractTickDownloader2)
			ContexteBourse.getComponentManager().getComponent("histo.intraday");
		
		// The range covers the most recent trading days given by the configured duration, so
		// context must be non-null.
		DateRange datesHisto = TradingCalendar.getRecentRange(stock, context.toTradingDays());
		List ticks = downloader.downloadTicks(stock,
			datesHisto.getStart(), datesHisto.getEnd());
		progressView.getProgressBar().setValue(progress + 1);
		
		// Ticks are stored even when the list is empty, before the result is counted.
		IntradayTickStore.getInstance().storeTicks(stock, ticks);
		
		if(!ticks.isEmpty()) {
			// Le téléchargement a renvoyé des données
			stocksUpdated++;
			progressView.log(stock.getName() + "\t" + Messages.getLocalizedString("mes.updated"));
		} else {
			// Téléchargement sans données
			missingCount++;
			progressView.log(stock.getName() + "\t" + Messages.getLocalizedString("mes.coursmissing"));
		}

		// Actualisation des graphes de la valeur
		if(!ticks.isEmpty())
			chart.refreshIntradayGraphs(stock);
	}
}
