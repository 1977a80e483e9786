/*
 * Tests AutoDownloader in two parts. First, isDue, which decides whether an exchange needs a
 * download, is checked on a Paris 9:00 to 17:30 schedule around a weekend. Then a full runTask
 * reads exchanges, segments, stocks and subscriptions inserted into a fresh HSQL database, and
 * fetches quotes from local servers whose files live in a temporary folder. The exchange, segment
 * and subscription data are reloaded after the inserts so the run sees the new rows. A log handler
 * captures what the downloader reports, and the stored last-download dates show which exchange was
 * brought up to date.
 */
package com.garverel.axialfinance.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.ExchangeDownAutoDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * The exchanges checked for automatic download are brought up to date once a session has
 * closed since their last download, from the quote files of the stand-ins; one that no subscription
 * covers is reported so and stays due.
 */
class AutoDownloaderTest {

	/**
	 * Milliseconds in one day, used both for the date offsets and for the epoch-day arithmetic
	 * below.
	 */
	private static final long DAY = 86400000L;
	private static final String ISIN = "FR0000120271";
	private static final TimeZone PARIS = TimeZone.getTimeZone("Europe/Paris");

	@TempDir
	Path data;
	@TempDir
	Path servers;

	/**
	 * A Paris local time in March 2024; clear() first, so the seconds and milliseconds that set
	 * leaves alone are zero.
	 */
	private static Date paris(int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance(PARIS);
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, day, hour, minute);
		return calendar.getTime();
	}

	@Test
	void anExchangeIsDueOnceASessionHasClosedSinceItsLastDownload() {
		// A download at 17:00 on Friday comes before that day's 17:30 close, so Friday's close
		// alone makes the exchange due by Sunday.
		MarketSchedule schedule = new MarketSchedule(PARIS, 9 * 60, 17 * 60 + 30);
		// Friday 8 March 2024 closes at 17:30; Saturday and Sunday have no session.
		assertTrue(AutoDownloader.isDue(schedule, paris(8, 17, 0), paris(10, 12, 0)));
		// After a download at 18:00 on Friday, Saturday and Sunday add no closed session.
		assertFalse(AutoDownloader.isDue(schedule, paris(8, 18, 0), paris(10, 12, 0)), "no session over the weekend");
		assertFalse(AutoDownloader.isDue(schedule, paris(8, 18, 0), paris(11, 12, 0)), "Monday's session is still open");
		// By Monday 18:00, Monday's session has closed, so the exchange is due again.
		assertTrue(AutoDownloader.isDue(schedule, paris(8, 18, 0), paris(11, 18, 0)));
	}

	@Test
	void aCheckedExchangeIsDownloadedSegmentBySegmentAndItsDateRecorded() throws Exception {
		ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
		// Starts local servers that serve files from the servers folder; the try-with-resources
		// block below closes them.
		StandIns standIns = StandIns.start(servers);
		ContexteBourse.setDataPath(data.toString() + File.separator);
		HsqlDatabase database = new HsqlDatabase("hello");
		// open must succeed before any table is filled.
		assertTrue(database.open());
		long now = System.currentTimeMillis();
		// Six days back always spans at least one weekday close on this holiday-free schedule, so
		// the checked exchange is due whatever day the test runs.
		long lastDownload = now - 6 * DAY;
		// ABC Bourse's market of the segment lists the share, whose file holds two days of last week.
		Path web = servers.resolve("web");
		Files.write(Files.createDirectories(web.resolve("markets")).resolve("eurolistbp.txt"), List.of(ISIN + "p"));
		// now / DAY is today's epoch day in UTC, so the two quotes are dated three and two days
		// ago, both later than the last download.
		LocalDate first = LocalDate.ofEpochDay(now / DAY - 3);
		// Each line is a date followed by five numbers; 10.5 is the close the test reads back.
		Files.write(Files.createDirectories(web.resolve("quotes")).resolve(ISIN + ".csv"), List.of(first + ",10,11,9,10.5,700", first.plusDays(1) + ",10,11,9,10.5,700"));
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO PAYS (CODE_PAYS, CODE_ZONE, DEVISE) VALUES ('FR', 'EUR', 'EUR')");
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, MIC, CODE_PAYS, TIMEZONE, RANG, VERSION) VALUES (1, 'Euronext Paris', 'XPAR', 'FR', 'Europe/Paris', 1, 1)");
			// Hours in minutes: 540 to 1050 is 9:00 to 17:30.
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE, HRSOPEN, HRSCLOSE, POIDS) VALUES (1, 1, 'Eurolist B', 'ACT', 540, 1050, 1)");
			s.executeUpdate("INSERT INTO STOCK (ID_STOCK, STOCKNAME, ISIN, MNEMO, DEVISE, ID_EXC, ID_SEG) VALUES (100, 'TOTAL', '" + ISIN + "', 'FP', 'EUR', 1, 1)");
			// One active subscription with no end date; it is the only subscription, and exchange
			// 21 below is not covered by it.
			s.executeUpdate("INSERT INTO ABONNEMENT (TYPE, USERNAME, DATE_FIN, ACTIF) VALUES ('ABC_FR', 'client', NULL, TRUE)");
			// Exchange 1 is checked for automatic download and was last downloaded six days ago,
			// as exchange 21 is below.
			s.executeUpdate("INSERT INTO EXCHANGE_DOWNAUTO (ID_EXC, DOWNLOAD, DOWN_OK, LASTDOWN) VALUES (1, TRUE, TRUE, " + lastDownload + ")");
			// A checked market that no subscription covers.
			s.executeUpdate("INSERT INTO PAYS (CODE_PAYS, CODE_ZONE, DEVISE) VALUES ('US', 'USD', 'USD')");
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, MIC, CODE_PAYS, TIMEZONE, RANG, VERSION) VALUES (21, 'NYSE', 'XNYS', 'US', 'America/New_York', 2, 1)");
			// 570 to 960 minutes is 9:30 to 16:00 in the exchange's New York zone.
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE, HRSOPEN, HRSCLOSE, POIDS) VALUES (57, 21, 'Actions', 'ACT', 570, 960, 1)");
			s.executeUpdate("INSERT INTO EXCHANGE_DOWNAUTO (ID_EXC, DOWNLOAD, DOWN_OK, LASTDOWN) VALUES (21, TRUE, TRUE, " + lastDownload + ")");
		}
		// Reloaded after the inserts so the run works on the new rows.
		ExchangeRepository.getInstance().reload();
		SegmentCache.getInstance().reload();
		SubscriptionDao.clearCache();

		List<String> reports = new ArrayList<>();
		// Keeps each unformatted message the downloader logs, so the test can look for the
		// no-subscription report.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				reports.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger(AutoDownloader.class.getName()).addHandler(handler);
		// runTask has finished by the time it returns: the downloader is no longer running and the
		// automatic-download mode is off.
		try (standIns) {
			AutoDownloader downloader = new AutoDownloader();
			downloader.runTask();

			assertFalse(downloader.isRunning());
			assertFalse(ContexteBourse.isModeDownAutoWorking());
		}
		// The share of exchange 1 now holds both days from its quote file, read back from the day
		// before the last download.
		Stock stock = StockRepository.getInstance().findStockByIsin(1, ISIN);
		List<Tick> ticks = DailyTickCache.getInstance().getTicksSince(stock, new Date(lastDownload - DAY));
		assertEquals(2, ticks.size());
		assertEquals(10.5, ticks.get(0).getClose(), 1e-9);
		// The checked exchange's last-download date has moved past the old one.
		assertTrue(new ExchangeDownAutoDao().loadDownloadStates().get(1).getLastDownload().getTime() > lastDownload);
		// The market without a subscription is reported so and stays due.
		Logger.getLogger(AutoDownloader.class.getName()).removeHandler(handler);
		assertTrue(reports.contains("NYSE : " + Messages.getLocalizedString("mes.abon.none")), reports.toString());
		// Exchange 21's date is exactly the one inserted.
		assertEquals(lastDownload, new ExchangeDownAutoDao().loadDownloadStates().get(21).getLastDownload().getTime());
		// The automatic download dialog is built on the event thread; let it finish before closing.
		SwingUtilities.invokeAndWait(() -> {
		});
		database.shutdown();
	}
}
