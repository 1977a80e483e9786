package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.MainMenuBar;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.ExchangeDownAutoDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.commun.b.ScheduledService;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.webaxial.model.Abonnement;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

/**
 * Téléchargement automatique des cours de clôture : toutes les 15 minutes, chaque place cochée dans
 * {@link AutoDownloadDialog} dont une séance s'est terminée depuis son dernier téléchargement est
 * mise à jour, depuis le jour de ce dernier téléchargement (au plus un an en arrière).
 */
public class AutoDownloader extends ScheduledService {

	/**
	 * Volatile because stopDownload and isRunning read these without the monitor that runTask
	 * holds.
	 */
	private volatile QuoteDownloadThread download;
	private volatile Exchange downloadExchange;
	/**
	 * Assigned and read only on the event dispatch thread. It is null until the constructor's
	 * invokeLater has run.
	 */
	private AutoDownloadDialog dialog;

	public AutoDownloader() {
		// The dialog of the "automatic download" menu item drives this service.
		SwingUtilities.invokeLater(() -> {
			dialog = new AutoDownloadDialog(this, ContexteBourse.getPlatform());
			MainMenuBar menu = ContexteBourse.getMenuBourse();
			if (menu != null)
				menu.setDownloader(dialog);
		});
	}

	@Override
	public String getTaskName() {
		return "Téléchargement automatique des cours";
	}

	@Override
	public int getPeriodMillis() {
		// 15 minutes is 900,000 ms.
		return 15 * 60 * 1000;
	}

	@Override
	protected synchronized void runTask() throws Exception {
		Date now = new Date();
		for (Map.Entry<Integer, DownloadSetting> entry : new ExchangeDownAutoDao().loadDownloadStates().entrySet()) {
			DownloadSetting setting = entry.getValue();
			Exchange exchange = ExchangeRepository.getInstance().getExchange(entry.getKey());
			List<Segment> segments = SegmentCache.getInstance().getSegmentsByExchange(entry.getKey());
			// Exchanges with no segments are skipped. The first segment's schedule stands for the
			// whole exchange.
			if (setting.isSelected() && !segments.isEmpty() && isDue(segments.get(0).getCurrentSchedule(), setting.getLastDownload(), now))
				download(exchange, segments, setting.getLastDownload(), now);
		}
	}

	/**
	 * Une séance de la place s'est terminée entre le dernier téléchargement et maintenant.
	 */
	static boolean isDue(MarketSchedule schedule, Date lastDownload, Date now) {
		// lastDownload must not be null. Without a schedule, the default time zone is used, and at
		// i = 0 "close" equals now, so any earlier lastDownload is due.
		Calendar day = Calendar.getInstance(schedule != null ? schedule.getTimeZone() : TimeZone.getDefault());
		day.setTime(now);
		// The last closed session is at most a week back, whatever the holidays.
		for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_YEAR, -1)) {
			Date close = schedule != null ? schedule.getDateClose(day.getTime()) : day.getTime();
			if (!close.after(now) && (schedule == null || schedule.isTradingDay(close)))
				return close.after(lastDownload);
		}
		return false;
	}

	private void download(Exchange exchange, List<Segment> segments, Date lastDownload, Date now) throws InterruptedException {
		Calendar limit = Calendar.getInstance();
		limit.setTime(now);
		limit.add(Calendar.YEAR, -1);
		// Start is the later of lastDownload and one year ago. A download 18 months old restarts
		// one year back.
		Date start = lastDownload.after(limit.getTime()) ? lastDownload : limit.getTime();
		report(exchange.getNom() + " : " + Messages.getLocalizedString("mes.downloadon"));
		// Set before the thread starts and always cleared in finally.
		ContexteBourse.setModeDownAutoWorking(true);
		try {
			QuoteDownloadThread thread = new QuoteDownloadThread();
			ReportListener listener = new ReportListener(exchange);
			thread.setFinishListener(listener);
			thread.setSegments(segments);
			thread.setPeriod(start, now);
			// Published before start so stopDownload can cancel it while join blocks below.
			downloadExchange = exchange;
			download = thread;
			thread.start();
			// Blocks, so exchanges download one at a time within a run.
			thread.join();
			// The date advances only on success with a connected subscription; otherwise the same
			// start is retried next run. The stored date is the run's start time, not its end.
			if (listener.success)
				new ExchangeDownAutoDao().updateLastDownload(exchange, now, true);
		} finally {
			// Cleared on every exit, so isRunning turns false and stopDownload does nothing.
			download = null;
			downloadExchange = null;
			ContexteBourse.setModeDownAutoWorking(false);
		}
	}

	/**
	 * Arrête le téléchargement en cours s'il concerne cette place.
	 */
	public void stopDownload(Exchange exchange) {
		QuoteDownloadThread thread = download;
		// exchange must not be null.
		if (thread != null && exchange.equals(downloadExchange)) {
			logger.info("Arrêt du téléchargement automatique de " + exchange.getNom());
			thread.cancel();
		}
	}

	/**
	 * Un téléchargement est en cours.
	 */
	@Override
	public boolean isRunning() {
		// False between exchanges within a run, not only when idle.
		return download != null;
	}

	/**
	 * Relance tout de suite une mise à jour des places cochées.
	 */
	public void restart() {
		// Runs off the caller's thread because runTask blocks, waiting out any run in progress.
		new Thread(() -> {
			try {
				runTask();
			} catch (Exception e) {
				logger.log(java.util.logging.Level.WARNING, "Echec du téléchargement automatique", e);
			}
		}, "downAuto").start();
	}

	private void report(String message) {
		logger.info(message);
		// Logs at once. The dialog line is added on the event dispatch thread, and is dropped if
		// the dialog is not built yet.
		SwingUtilities.invokeLater(() -> {
			if (dialog != null)
				dialog.appendReport(Messages.getLocalizedString("word.hour") + " : " + PriceFormats.getTime().format(new Date()) + "  " + message);
		});
	}

	/**
	 * Reports the outcome of one exchange's download in the dialog.
	 */
	private class ReportListener implements DownloadListener {
		private final Exchange exchange;
		private boolean success;
		private boolean connected;

		ReportListener(Exchange exchange) {
			this.exchange = exchange;
		}

		@Override
		public void addConnectedSubscription(Object source, Abonnement subscription) {
			// One connected subscription is enough for onDownloadFinished to count success.
			connected = true;
		}

		@Override
		public void addExpiredSubscription(Object source, Abonnement subscription) {
			report(exchange.getNom() + " : " + Messages.getLocalizedString("mes.abon.expired") + " (" + subscription.getType() + ")");
		}

		@Override
		public void addPendingSubscription(Object source, Abonnement subscription) {
		}

		@Override
		public void showConnecting() {
		}

		@Override
		public void updateProgress(int progress) {
		}

		@Override
		public void setProgressRatio(int current, int total) {
		}

		@Override
		public void onDownloadFinished(boolean success, String message) {
			// Aucun segment de la place n'a d'abonnement : rien n'est téléchargé et la date reste.
			this.success = success && connected;
			if (success && !connected)
				message = Messages.getLocalizedString("mes.abon.none");
			// On failure, the given message is shown, or "downstop" when it is null.
			report(exchange.getNom() + " : " + (this.success ? Messages.getLocalizedString("mes.downfini") : message != null ? message : Messages.getLocalizedString("mes.downstop")));
		}
	}
}
