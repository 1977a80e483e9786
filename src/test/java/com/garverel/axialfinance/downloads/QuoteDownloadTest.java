package com.garverel.axialfinance.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.PropertiesConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 16 and 18: a Paris share is served by the ABC_FR subscription of its segment, the volatility
 * index (stock 4000) by its own VOLAT subscription, whose provider reads the quotes server's binary
 * format, and whose trades come from the HTTPS trades server.
 */
class QuoteDownloadTest {

	private static final long DAY = 86400000L;

	@TempDir
	Path data;
	private HsqlDatabase database;
	private LocalQuoteServer server;

	/** 2024-03-04, a Monday, at UTC midnight. */
	private final long monday = 19786 * DAY;
	/** The first day that the ABC Bourse server sends, at UTC midnight. */
	private long abcFirstDay = monday;

	@BeforeEach
	void openDatabase() throws Exception {
		database = QuoteDialogs.openProgram(data);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		for (String type : new String[] { "VOLAT", "ABC_FR" }) {
			Abonnement subscription = new Abonnement(type, "client", null, end.getTime());
			subscription.setActif(true);
			new SubscriptionDao().insert(subscription);
		}
		SubscriptionDao.clearCache();
		server = new LocalQuoteServer(this::answer);
	}

	@AfterEach
	void close() throws Exception {
		server.close();
		QuoteDialogs.closeProgram(database);
	}

	/**
	 * The quotes server: end-of-day records at UTC midnight, intraday records at 10:00 and 10:01 in
	 * Paris. ABC Bourse: two daily records of one share.
	 */
	private byte[] answer(URI uri) {
		if ("quotefeed.abcbourse.com".equals(uri.getHost()) && uri.getPath().equals("/AxialFinance/GetSymbolQuote2.aspx"))
			return abcDaily();
		if ("https".equals(uri.getScheme()) && "quotes.provider.example".equals(uri.getHost()) && uri.getPath().equals("/trades"))
			return trades();
		if (!"quotes.example".equals(uri.getHost()) || !uri.getPath().equals("/volatility/quotes"))
			return null;
		boolean intraday = uri.getQuery().contains("type=1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			for (int i = 0; i < 2; i++) {
				out.writeLong(intraday ? monday + 9 * 3600000L + i * 60000L : monday + i * DAY);
				out.writeLong(100 + i);
				out.writeDouble(20);
				out.writeDouble(22);
				out.writeDouble(19);
				out.writeDouble(21 + i);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return LocalQuoteServer.gzip(bytes.toByteArray());
	}

	/** Trades of Monday at 10:00 in Paris, a second apart: date, volume, price. */
	private byte[] trades() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			for (int i = 0; i < 2; i++) {
				out.writeLong(monday + 9 * 3600000L + i * 1000L);
				out.writeLong(10 + i);
				out.writeDouble(21.5 + i);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return LocalQuoteServer.gzip(bytes.toByteArray());
	}

	/** ABC Bourse format: a 5-byte header, then zlib records of the day count and short prices. */
	private byte[] abcDaily() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(new byte[] { (byte)0xFC, 0x11, 0x15, 0x52, 0x01 });
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			for (int i = 0; i < 2; i++) {
				long days = abcFirstDay / DAY + i + 14610;
				out.write(new byte[] { (byte)(0x80 | (days >> 24)), (byte)(days >> 16), (byte)(days >> 8), (byte)days });
				for (int price : new int[] { 10000, 9000, 11000, 10500 + i * 100, 500 })
					out.write(new byte[] { (byte)price, (byte)(price >> 8) });
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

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
		// Two weekdays of the last days, as the server sends them.
		abcFirstDay = (System.currentTimeMillis() / DAY - 3) * DAY;
		while ((abcFirstDay / DAY + 3) % 7 > 3)
			abcFirstDay -= DAY;
		List<Long> loaded = new ArrayList<>();
		StockLoadCallback view = (source, stocks) -> stocks.forEach(s -> loaded.add(s.getId()));
		DownloadEventBus.getInstance().addListener(view);
		try {
			// As the "download end-of-day quotes" item of the quotes menu does.
			SwingUtilities.invokeLater(() -> new DownloadDialog(Messages.getLocalizedString("titre.downdaily"), ContexteBourse.getPlatform()).setVisible(true));
			DownloadDialog dialog = (DownloadDialog)QuoteDialogs.awaitWindow(w -> w instanceof DownloadDialog);
			JProgressBar progress = QuoteDialogs.find(dialog, JProgressBar.class);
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
			for (int i = 0; i < 1200 && dialog.isDisplayable(); i++) {
				if (!progress.isIndeterminate())
					status = progress.getString();
				Thread.sleep(25);
			}
			assertEquals(Messages.getLocalizedString("mes.closecon"), status);
		} finally {
			DownloadEventBus.getInstance().removeListener(view);
		}

		String query = server.requests.get(0).getQuery();
		assertTrue(query.startsWith("symbol=" + stock.getIsin() + "p&from=") && query.endsWith("&ticket=demo"), query);
		List<Tick> ticks = DailyTickCache.getInstance().getAllTicks(stock);
		assertEquals(2, ticks.size());
		assertEquals(localMidnight(abcFirstDay), ticks.get(0).getDate());
		assertEquals(localMidnight(abcFirstDay + DAY), ticks.get(1).getDate());
		assertEquals(10.6, ticks.get(1).getClose(), 1e-9);
		assertEquals(500, ticks.get(1).getVolume());
		assertEquals(List.of(stock.getId()), loaded);
		// The next download of the market starts from today.
		PropertiesConfiguration settings = new PropertiesConfiguration(new File(ContexteBourse.getDataPath(), "props_var/down.properties"));
		assertEquals(DownloadPeriodPanel.getDefaultStart(stock.getExchange(), settings), localMidnight(System.currentTimeMillis() / DAY * DAY));
	}

	@Test
	void theChartsDailyHistoryComesFromTheConfiguredDownloader() throws IOException {
		AbstractTickDownloader daily = (AbstractTickDownloader)new ComponentManager("conf.properties").getComponent("histo.daily");
		List<Tick> ticks = daily.getTicks(volatilityIndex(), new Date(monday), new Date(monday + 3 * DAY));
		assertEquals(2, ticks.size());
		assertEquals(localMidnight(monday), ticks.get(0).getDate());
		assertTrue(server.requests.get(0).getQuery().contains("stockId=4000&start=20240304&end=20240307&type=0"), server.requests.toString());
	}

	@Test
	void intradayHistoryComesFromTheConfiguredDownloader() throws IOException {
		AbstractTickDownloader2 intraday = (AbstractTickDownloader2)new ComponentManager("conf.properties").getComponent("histo.intraday");
		List<Tick> ticks = intraday.downloadTicks(volatilityIndex(), new Date(monday), new Date(monday));
		assertEquals(2, ticks.size());
		assertEquals(monday + 9 * 3600000L + 60000L, ticks.get(1).getDate().getTime());
		assertTrue(server.requests.get(0).getQuery().contains("type=1"));
	}

	@Test
	void theTradesOfADayComeFromTheConfiguredDownloaderOverHttps() throws IOException {
		AbstractTradeDownloader downloader = (AbstractTradeDownloader)new ComponentManager("conf.properties").getComponent("histo.trade");
		List<Trade> trades = downloader.getTradesByDates(volatilityIndex(), List.of(new Date(monday)), 10);
		assertEquals(2, trades.size());
		assertEquals(monday + 9 * 3600000L + 1000L, trades.get(1).getDate().getTime());
		assertEquals(22.5, trades.get(1).getCours(), 0);
		assertEquals(11, trades.get(1).getVolume());
		assertEquals(URI.create("https://quotes.provider.example/trades?format=binary&stockId=4000&date=20240304"), server.requests.get(0));
	}

	@Test
	void aStockWithoutSubscriptionGetsNoQuotesAndNoRequest() throws IOException {
		Stock other = volatilityIndex();
		other.setId(77);
		Segment shares = new Segment();
		shares.setId(99);
		shares.setExchange(other.getExchange());
		shares.setType(SegmentType.ACT);
		other.setSegment(shares);
		assertTrue(((AbstractTickDownloader2)new ComponentManager("conf.properties").getComponent("histo.intraday")).downloadTicks(other, new Date(monday), new Date(monday)).isEmpty());
		assertTrue(server.requests.isEmpty());
	}
}
