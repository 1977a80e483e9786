package com.garverel.axialfinance.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commons.Tick;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 16 and 18: a Paris share is served by the ABC_FR subscription of its segment, the volatility
 * index (stock 4000) by its own VOLAT subscription, whose provider reads the quotes server's binary
 * format.
 */
class QuoteDownloadTest {

	private static final long DAY = 86400000L;

	@TempDir
	Path data;
	private HsqlDatabase database;
	private LocalQuoteServer server;

	/** 2024-03-04, a Monday, at UTC midnight. */
	private final long monday = 19786 * DAY;

	@BeforeEach
	void openDatabase() throws IOException {
		ContexteBourse.setDataPath(data.toString() + File.separator);
		database = new HsqlDatabase("hello");
		assertTrue(database.open());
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
	void close() {
		server.close();
		database.shutdown();
	}

	/**
	 * The quotes server: end-of-day records at UTC midnight, intraday records at 10:00 and 10:01 in
	 * Paris. ABC Bourse: two daily records of one share.
	 */
	private byte[] answer(URI uri) {
		if ("quotefeed.abcbourse.com".equals(uri.getHost()) && uri.getPath().equals("/AxialFinance/GetSymbolQuote2.aspx"))
			return abcDaily();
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

	/** ABC Bourse format: a 5-byte header, then zlib records of the day count and short prices. */
	private byte[] abcDaily() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(new byte[] { (byte)0xFC, 0x11, 0x15, 0x52, 0x01 });
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			for (int i = 0; i < 2; i++) {
				long days = monday / DAY + i + 14610;
				out.write(new byte[] { (byte)(0x80 | (days >> 24)), (byte)(days >> 16), (byte)(days >> 8), (byte)days });
				for (int price : new int[] { 10000, 9000, 11000, 10500 + i * 100, 500 })
					out.write(new byte[] { (byte)price, (byte)(price >> 8) });
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static Stock parisShare() {
		Exchange paris = new Exchange();
		paris.setId(1);
		paris.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		Segment shares = new Segment();
		shares.setId(1);
		shares.setExchange(paris);
		shares.setType(SegmentType.ACT);
		Stock stock = new Stock();
		stock.setId(100);
		stock.setName("Total");
		stock.setIsin("FR0000120271");
		stock.setExchange(paris);
		stock.setSegment(shares);
		return stock;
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
	void endOfDayQuotesOfTheChosenStocksAreDownloadedThroughTheirSubscriptionAndStored() throws Exception {
		Stock stock = parisShare();
		List<String> events = new ArrayList<>();
		List<Stock> loaded = new ArrayList<>();
		StockLoadCallback view = (source, stocks) -> loaded.addAll(stocks);
		DownloadEventBus.getInstance().addListener(view);

		QuoteDownloadThread download = new QuoteDownloadThread();
		download.setFinishListener(new DownloadListener() {
			public void addConnectedSubscription(Object source, Abonnement subscription) {
				events.add("connected " + subscription.getType());
			}

			public void addExpiredSubscription(Object source, Abonnement subscription) {
				events.add("expired");
			}

			public void addPendingSubscription(Object source, Abonnement subscription) {
				events.add("pending");
			}

			public void showConnecting() {
			}

			public void updateProgress(int progress) {
			}

			public void setProgressRatio(int current, int total) {
				events.add(current + "/" + total);
			}

			public void onDownloadFinished(boolean success, String message) {
				events.add("finished " + success);
			}
		});
		download.setStocks(Collections.singleton(stock));
		download.setFullDownload(true);
		download.setPeriod(new Date(monday - 5 * DAY), new Date(monday + 3 * DAY));
		download.start();
		download.join(30000);
		DownloadEventBus.getInstance().removeListener(view);

		assertEquals(List.of("connected ABC_FR", "1/1", "finished true"), events);
		assertEquals("symbol=FR0000120271p&from=20240228&to=20240307&ticket=demo", server.requests.get(0).getQuery());
		List<Tick> ticks = DailyTickCache.getInstance().getAllTicks(stock);
		assertEquals(2, ticks.size());
		assertEquals(localMidnight(monday), ticks.get(0).getDate());
		assertEquals(localMidnight(monday + DAY), ticks.get(1).getDate());
		assertEquals(10.6, ticks.get(1).getClose(), 1e-9);
		assertEquals(500, ticks.get(1).getVolume());
		assertEquals(List.of(stock), loaded);
		assertTrue(!download.isRunning() && !download.isStalled());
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
