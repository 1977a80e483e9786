package com.garverel.axialfinance.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.PropertiesConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * A Paris share is served by the ABC_FR subscription of its segment, the volatility
 * index (stock 4000) by its own VOLAT subscription, whose provider reads the quotes server's binary
 * format, and whose trades come from the HTTPS trades server. The stand-ins serve them from quote
 * files, and the subscription service grants what the test asks for.
 */
class QuoteDownloadTest {

	/**
	 * Milliseconds in a day; the day arithmetic below works on UTC midnights.
	 */
	private static final long DAY = 86400000L;

	@TempDir
	Path data;
	/**
	 * Kept apart from the program's data folder so the servers' files and the program's files
	 * never mix.
	 */
	@TempDir
	Path servers;
	private StandIns standIns;
	private HsqlDatabase database;

	/** 2024-03-04, a Monday, at UTC midnight. */
	private final long monday = 19786 * DAY;

	@BeforeEach
	void openDatabase() throws Exception {
		standIns = StandIns.start(servers);
		database = QuoteDialogs.openProgram(data);
		// The subscriptions end a year from now, so they are still running whenever the tests run.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		// ABC_FR serves the Paris shares; a Euronext derivatives feed brings the VOLAT subscription.
		Abonnement abc = new Abonnement("ABC_FR", "client", null, end.getTime());
		Abonnement euronext = new Abonnement("IDT_RT_EURONEXT_DM", "client", "secret", end.getTime());
		abc.setActif(true);
		euronext.setActif(true);
		// The service grants these two, and runTask, called directly, fetches them into the
		// program on this thread before any download needs them.
		standIns.getWebServices().grant(abc, euronext);
		new AbonnementUpdateTask().runTask();
		// The quotes server's files: end-of-day records, intraday records at 10:00 and 10:01 in
		// Paris, and two trades a second apart.
		Files.write(Files.createDirectories(servers.resolve("web/quotes")).resolve("4000.csv"), List.of("2024-03-04,20,22,19,21,100",
				"2024-03-05,20,22,19,22,101", "2024-03-04 09:00,20,22,19,21,100", "2024-03-04 09:01,20,22,19,22,101"));
		Files.write(Files.createDirectories(servers.resolve("web/trades")).resolve("4000.csv"),
				List.of("2024-03-04 09:00:00,21.5,10", "2024-03-04 09:00:01,22.5,11"));
	}

	@AfterEach
	void close() throws Exception {
		standIns.close();
		QuoteDialogs.closeProgram(database);
	}

	/**
	 * Returns a new Stock on each call, so a test may change its id or segment without affecting
	 * the others; it has a Paris-zone exchange but no segment.
	 */
	private static Stock volatilityIndex() {
		Stock stock = new Stock();
		stock.setId(4000);
		stock.setName("Volatilité");
		Exchange exchange = new Exchange();
		exchange.setId(5);
		exchange.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		stock.setExchange(exchange);
		return stock;
	}

	/**
	 * Moves a UTC midnight to midnight of the same calendar day in the JVM's default zone, e.g.
	 * monday gives 4 March 2024 at 00:00 local. clear() zeroes the hour, minute, second and
	 * millisecond fields that set leaves alone.
	 */
	private static Date localMidnight(long utcMidnight) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(utcMidnight);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return local.getTime();
	}

	@Test
	void endOfDayQuotesOfTheStocksChosenInTheDialogAreDownloadedThroughTheirSubscriptionAndStored() throws Exception {
		Stock stock = QuoteDialogs.parisShare();
		// ABC Bourse holds two weekdays of the last days of its ISIN.
		long abcFirstDay = (System.currentTimeMillis() / DAY - 3) * DAY;
		// Epoch day 0 was a Thursday, so (day + 3) % 7 runs from 0 on Monday to 3 on Thursday, and
		// from 4 to 6 on Friday to Sunday. Stepping back past those leaves a Monday-to-Thursday
		// first day whose next day is also a weekday. E.g. if three days ago was a Saturday, the
		// loop steps to Friday, then to Thursday.
		while ((abcFirstDay / DAY + 3) % 7 > 3)
			abcFirstDay -= DAY;
		LocalDate first = LocalDate.ofEpochDay(abcFirstDay / DAY);
		// The share's file is named by its ISIN and holds the two weekdays, closing at 10.5 and
		// 10.6.
		Files.write(servers.resolve("web/quotes/" + stock.getIsin() + ".csv"), List.of(first + ",10,11,9,10.5,500", first.plusDays(1) + ",10,11,9,10.6,500"));
		List<Long> loaded = new ArrayList<>();
		// Records the id of every stock the bus reports loaded; it is removed in finally so it
		// does not outlive the test.
		StockLoadCallback view = (source, stocks) -> stocks.forEach(s -> loaded.add(s.getId()));
		DownloadEventBus.getInstance().addListener(view);
		try {
			// As the "download end-of-day quotes" item of the quotes menu does.
			SwingUtilities.invokeLater(() -> new DownloadDialog(Messages.getLocalizedString("titre.downdaily"), ContexteBourse.getPlatform()).setVisible(true));
			DownloadDialog dialog = (DownloadDialog)QuoteDialogs.awaitWindow(w -> w instanceof DownloadDialog);
			JProgressBar progress = QuoteDialogs.find(dialog, JProgressBar.class);
			// Selection runs on the event thread. The view index is converted to the model index
			// because the table may be sorted, and only the share's row is selected.
			SwingUtilities.invokeAndWait(() -> {
				dialog.selectTab(DownloadDialog.STOCKS_TAB);
				JTable table = QuoteDialogs.find(QuoteDialogs.find(dialog, MarketStocksPanel.class), JTable.class);
				for (int row = 0; row < table.getRowCount(); row++)
					if (((Stock)((DataTableModel<?>)table.getModel()).getRows().get(table.convertRowIndexToModel(row))).getId() == stock.getId())
						table.setRowSelectionInterval(row, row);
			});
			QuoteDialogs.click(dialog, Messages.getLocalizedString("verb.download"));
			// The dialog shows how the download ended, then closes by itself.
			String status = null;
			// Polls every 25 ms for up to 30 seconds while the dialog is displayable, keeping the
			// bar's text whenever it is not indeterminate. status thus ends as the last such text
			// shown before the dialog closed.
			for (int i = 0; i < 1200 && dialog.isDisplayable(); i++) {
				if (!progress.isIndeterminate())
					status = progress.getString();
				Thread.sleep(25);
			}
			assertEquals(Messages.getLocalizedString("mes.closecon"), status);
		} finally {
			DownloadEventBus.getInstance().removeListener(view);
		}

		// Both weekdays are stored at local midnight, the second with the file's close and volume.
		List<Tick> ticks = DailyTickCache.getInstance().getAllTicks(stock);
		assertEquals(2, ticks.size());
		assertEquals(localMidnight(abcFirstDay), ticks.get(0).getDate());
		assertEquals(localMidnight(abcFirstDay + DAY), ticks.get(1).getDate());
		assertEquals(10.6, ticks.get(1).getClose(), 1e-9);
		assertEquals(500, ticks.get(1).getVolume());
		// The bus reported the share once and no other stock.
		assertEquals(List.of(stock.getId()), loaded);
		// The next download of the market starts from today.
		PropertiesConfiguration settings = new PropertiesConfiguration(new File(ContexteBourse.getDataPath(), "props_var/down.properties"));
		assertEquals(DownloadPeriodPanel.getDefaultStart(stock.getExchange(), settings), localMidnight(System.currentTimeMillis() / DAY * DAY));
	}

	/** Closing the dialog cancels its download, which interrupts the thread that then reports the end. */
	@Test
	void aCancelledDownloadShowsItsEndWithoutLoggingAWarning() throws Exception {
		// Collects the dialog logger's records at WARNING level or above; any record here fails
		// the check below.
		List<LogRecord> warnings = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getLevel().intValue() >= Level.WARNING.intValue())
					warnings.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger(DownloadDialog.class.getName()).addHandler(handler);
		try {
			// A one-element array lets the lambdas set and read the dialog built on the event
			// thread.
			DownloadDialog[] dialog = new DownloadDialog[1];
			SwingUtilities.invokeAndWait(() -> dialog[0] = new DownloadDialog(Messages.getLocalizedString("titre.downdaily"), ContexteBourse.getPlatform()));
			// The thread interrupts itself and only then reports the end, as a cancelled download
			// thread would.
			Thread download = new Thread(() -> {
				Thread.currentThread().interrupt();
				dialog[0].onDownloadFinished(false, "stopped");
			});
			download.start();
			// join makes the report finish before the dialog is disposed and checked.
			download.join();
			SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
			// The bar shows the message given to onDownloadFinished even though the reporting
			// thread was interrupted.
			assertEquals("stopped", QuoteDialogs.find(dialog[0], JProgressBar.class).getString());
			assertTrue(warnings.isEmpty());
		} finally {
			// Loggers are shared across the JVM, so the handler is removed whatever the outcome.
			Logger.getLogger(DownloadDialog.class.getName()).removeHandler(handler);
		}
	}

	@Test
	void theChartsDailyHistoryComesFromTheConfiguredDownloader() throws IOException {
		AbstractTickDownloader daily = (AbstractTickDownloader)new ComponentManager("conf.properties").getComponent("histo.daily");
		// The range runs from Monday over three days and covers the file's two end-of-day records
		// of 4 and 5 March; the second closes at 22.
		List<Tick> ticks = daily.getTicks(volatilityIndex(), new Date(monday), new Date(monday + 3 * DAY));
		assertEquals(2, ticks.size());
		assertEquals(localMidnight(monday), ticks.get(0).getDate());
		assertEquals(22, ticks.get(1).getClose(), 0);
	}

	@Test
	void intradayHistoryComesFromTheConfiguredDownloader() throws IOException {
		AbstractTickDownloader2 intraday = (AbstractTickDownloader2)new ComponentManager("conf.properties").getComponent("histo.intraday");
		// Start and end are both Monday; both intraday records come back, the second at 09:01 UTC,
		// i.e. monday + 9 h + 60 s.
		List<Tick> ticks = intraday.downloadTicks(volatilityIndex(), new Date(monday), new Date(monday));
		assertEquals(2, ticks.size());
		assertEquals(monday + 9 * 3600000L + 60000L, ticks.get(1).getDate().getTime());
	}

	@Test
	void anIntradayDownloadTheQuotesServerRefusesFailsInsteadOfFindingNoQuotes() throws IOException {
		// The quotes server has no file for the index and answers 404.
		Files.delete(servers.resolve("web/quotes/4000.csv"));
		AbstractTickDownloader2 intraday = (AbstractTickDownloader2)new ComponentManager("conf.properties").getComponent("histo.intraday");
		// The 404 surfaces as an IOException rather than as an empty list.
		assertThrows(IOException.class, () -> intraday.downloadTicks(volatilityIndex(), new Date(monday), new Date(monday)));
	}

	@Test
	void theTradesOfADayComeFromTheConfiguredDownloaderOverHttps() throws IOException {
		AbstractTradeDownloader downloader = (AbstractTradeDownloader)new ComponentManager("conf.properties").getComponent("histo.trade");
		// The second trade comes one second after the first, at 09:00:01 UTC, so its time is
		// monday + 9 h + 1 s, with price 22.5 and volume 11.
		List<Trade> trades = downloader.getTradesByDates(volatilityIndex(), List.of(new Date(monday)), 10);
		assertEquals(2, trades.size());
		assertEquals(monday + 9 * 3600000L + 1000L, trades.get(1).getDate().getTime());
		assertEquals(22.5, trades.get(1).getCours(), 0);
		assertEquals(11, trades.get(1).getVolume());
	}

	@Test
	void aStockWithoutSubscriptionGetsNoQuotes() throws IOException {
		Stock other = volatilityIndex();
		other.setId(77);
		// The copy gives stock 77 the same quotes on the server, so an empty result cannot come
		// from a missing file, which would throw instead.
		Files.copy(servers.resolve("web/quotes/4000.csv"), servers.resolve("web/quotes/77.csv"));
		// Segment 99, a share segment on the index's exchange, which the check below expects no
		// granted subscription to cover.
		Segment shares = new Segment();
		shares.setId(99);
		shares.setExchange(other.getExchange());
		shares.setType(SegmentType.ACT);
		other.setSegment(shares);
		assertTrue(((AbstractTickDownloader2)new ComponentManager("conf.properties").getComponent("histo.intraday")).downloadTicks(other, new Date(monday), new Date(monday)).isEmpty());
	}
}
