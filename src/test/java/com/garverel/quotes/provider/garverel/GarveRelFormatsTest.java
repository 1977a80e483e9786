/*
 * Tests the quote, batch and trade providers against a local HTTP server that records each
 * request's raw query and licence header and answers with a preset body and status. Bodies are
 * gzip-compressed big-endian records written with DataOutputStream. The tick file tests instead
 * feed TickFileStreamQuoteIterator a stream of size-prefixed chunks, each with its own header,
 * optional compression and date mode. Each test sets body or status before the provider makes its
 * request, because the handler reads these fields on every exchange.
 */
package com.garverel.quotes.provider.garverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.commons.TickFile;
import com.garverel.quotes.Quote;
import com.garverel.quotes.Trade;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.quotes.provider.StockResolver;
import com.garverel.stocksmanager.model.Stock;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GarveRelFormatsTest {

	private HttpServer server;
	private final List<String> queries = new ArrayList<>();
	private final List<String> licences = new ArrayList<>();
	private byte[] body;
	private int status = 200;

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which endpoint() reads back, so runs never
		// clash over a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The raw query is kept undecoded, so the assertions compare the exact text the
			// provider sent.
			queries.add(exchange.getRequestURI().getRawQuery());
			licences.add(exchange.getRequestHeaders().getFirst("X-License"));
			// For an error status the length -1 tells HttpServer there is no body; otherwise the
			// full body length is declared before the bytes are written.
			exchange.sendResponseHeaders(status, status < 400 ? body.length : -1);
			if (status < 400) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private String endpoint() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/quotes";
	}

	private static Stock stock(long id, String isin) {
		Stock stock = new Stock();
		stock.setId(id);
		stock.setIsin(isin);
		stock.setName("S" + id);
		return stock;
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(data);
		}
		return bytes.toByteArray();
	}

	/**
	 * Layout of one record: date in milliseconds and volume as longs, then open, high, low and
	 * close as doubles.
	 */
	private static void record(DataOutputStream out, long date, long volume, double o, double h, double l, double c) throws IOException {
		out.writeLong(date);
		out.writeLong(volume);
		out.writeDouble(o);
		out.writeDouble(h);
		out.writeDouble(l);
		out.writeDouble(c);
	}

	@Test
	void singleStockQuotesAreRequestedWithTheStockIdentifiersAndDecodedFromGzip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		record(out, 86400000L, 100, 1, 2, 0.5, 1.5);
		record(out, 2 * 86400000L, 200, 1.5, 3, 1, 2.5);
		body = gzip(bytes.toByteArray());

		GarveRelQuoteProvider provider = new GarveRelQuoteProvider();
		provider.setEndpoint(endpoint());
		provider.setLicence("LIC-1");
		Stock stock = stock(4000, "FR0000000001");
		List<Quote> quotes = QuoteIteratorUtils.toList(provider.getIntradayQuotes(stock, new Date(0), new Date(3 * 86400000L)));

		assertEquals(2, quotes.size());
		assertSame(stock, quotes.get(1).getStock());
		assertEquals(2 * 86400000L, quotes.get(1).getDate().getTime());
		assertEquals(200, quotes.get(1).getVolume());
		assertEquals(2.5, quotes.get(1).getClose(), 0);
		// Dates go out as yyyyMMdd: instant 0 gives 19700101, and three days later gives 19700104.
		// type=1 comes with this intraday request, against type=0 in the end-of-day batch test.
		assertEquals("format=binary&stockId=4000&isin=FR0000000001&start=19700101&end=19700104&type=1", queries.get(0));
		// The licence travels in the X-License header, not in the query.
		assertEquals("LIC-1", licences.get(0));
	}

	@Test
	void batchRecordsCarryAnIdentifierResolvedToTheirStock() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each batch record is preceded by its identifier, in writeUTF's form of a 2-byte length
		// then the characters.
		out.writeUTF("A");
		record(out, 1000, 1, 1, 1, 1, 1);
		out.writeUTF("B");
		record(out, 1000, 2, 2, 2, 2, 2);
		body = gzip(bytes.toByteArray());

		Map<String, Stock> stocks = new HashMap<>();
		stocks.put("A", stock(1, null));
		stocks.put("B", stock(2, null));
		// The two overridden hooks decide the query parameters for a group and how identifiers map
		// to stocks; here the query only gets the group size, and each identifier read is looked
		// up in the map.
		GarveRelBatchQuoteProvider provider = new GarveRelBatchQuoteProvider() {
			@Override
			protected Map<String, String> getIdentifiers(Collection<Stock> group) {
				Map<String, String> ids = new HashMap<>();
				ids.put("ids", String.valueOf(group.size()));
				return ids;
			}

			@Override
			protected StockResolver getResolver(Collection<Stock> group) {
				return stocks::get;
			}
		};
		provider.setEndpoint(endpoint());
		List<Quote> quotes = QuoteIteratorUtils.toList(provider.getEndOfDayQuotes(stocks.values(), new Date(0), new Date(0)));
		assertEquals(2, quotes.size());
		// The quotes come in body order, A then B, whatever order the HashMap's values were given
		// in.
		assertSame(stocks.get("A"), quotes.get(0).getStock());
		assertSame(stocks.get("B"), quotes.get(1).getStock());
		assertTrue(queries.get(0).contains("&type=0"));
	}

	@Test
	void anErrorStatusFailsTheDownload() throws IOException {
		status = 500;
		GarveRelQuoteProvider provider = new GarveRelQuoteProvider();
		provider.setEndpoint(endpoint());
		QuoteIterator iterator = provider.getEndOfDayQuotes(stock(1, null), new Date(0), new Date(0));
		// The HTTP 500 is not raised by getEndOfDayQuotes but by the first nextQuote.
		assertThrows(IOException.class, iterator::nextQuote);
		// A stock with id 0 is refused at once with IllegalArgumentException, before any iterator
		// is returned.
		assertThrows(IllegalArgumentException.class, () -> provider.getEndOfDayQuotes(stock(0, null), new Date(0), new Date(0)));
	}

	@Test
	void tradesAreDecodedFromGzipRecords() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A trade record is two longs then a double; the test checks the second long as the volume
		// and the double as the price.
		out.writeLong(5000);
		out.writeLong(30);
		out.writeDouble(12.5);
		body = gzip(bytes.toByteArray());

		GarveRelTradeProvider provider = new GarveRelTradeProvider();
		provider.setEndpoint(endpoint());
		List<Trade> trades = new ArrayList<>(provider.getTrades(stock(7, null), new Date(0)));
		assertEquals(1, trades.size());
		assertEquals(12.5, trades.get(0).getCours(), 0);
		assertEquals(30, trades.get(0).getVolume());
		// A trade request names a single day rather than a start and end.
		assertEquals("format=binary&stockId=7&date=19700101", queries.get(0));
	}

	/** One chunk: int size, then the ASQ1 header and the records, gzip or not. */
	private static void chunk(DataOutputStream out, boolean compressed, byte dateMode, int refDay, byte[] records) throws IOException {
		ByteArrayOutputStream chunk = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(chunk);
		header.write(TickFile.MAGIC_BYTES);
		// Flag 1 means the records after the header are gzip-compressed, 0 means they are plain.
		header.writeByte(compressed ? 1 : 0);
		header.writeByte(dateMode);
		header.writeInt(refDay);
		// Zero padding that completes the fixed-length header ahead of the records.
		header.write(new byte[22]);
		chunk.write(compressed ? gzip(records) : records);
		// The size prefix covers header and records together, so the reader knows where the next
		// chunk begins.
		out.writeInt(chunk.size());
		out.write(chunk.toByteArray());
	}

	@Test
	void tickFileStreamReadsEveryChunkWithItsDateMode() throws IOException {
		ByteArrayOutputStream daily = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(daily);
		d.writeShort(3); // days since the epoch
		// record2 has no date field, since the short written just before it holds the date.
		record2(d, 10, 1, 2, 0.5, 1.5);
		ByteArrayOutputStream intra = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(intra);
		i.writeShort(90); // minutes after the reference day
		record2(i, 20, 2, 3, 1, 2.5);
		ByteArrayOutputStream millis = new ByteArrayOutputStream();
		record(new DataOutputStream(millis), 123456L, 30, 3, 4, 2, 3.5);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		// Days mode with day 3 expects 3 * 86400000 ms; the intraday chunk adds 90 minutes to
		// reference day 2; the milliseconds chunk holds the full long date.
		chunk(out, false, TickFile.DATE_MODE_DAYS, 0, daily.toByteArray());
		chunk(out, true, TickFile.DATE_MODE_INTRA, 2, intra.toByteArray());
		chunk(out, true, TickFile.DATE_MODE_MILLISECONDS, 0, millis.toByteArray());

		Stock stock = stock(15328, null);
		// The iterator reads the chunks in order until the stream ends, plain and gzip alike, and
		// tags every quote with the given stock.
		List<Quote> quotes = QuoteIteratorUtils.toList(new TickFileStreamQuoteIterator(stock, new ByteArrayInputStream(stream.toByteArray())));
		assertEquals(3, quotes.size());
		assertEquals(3 * 86400000L, quotes.get(0).getDate().getTime());
		assertEquals(2 * 86400000L + 90 * 60000L, quotes.get(1).getDate().getTime());
		assertEquals(2.5, quotes.get(1).getClose(), 0);
		assertEquals(123456L, quotes.get(2).getDate().getTime());
		assertSame(stock, quotes.get(2).getStock());
	}

	@Test
	void tickFileStreamFailsAtABadHeader() throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		// A 32-byte chunk of zeros: its magic bytes do not match, so the first nextQuote throws
		// IOException.
		out.writeInt(32);
		out.write(new byte[32]);
		TickFileStreamQuoteIterator iterator = new TickFileStreamQuoteIterator(stock(1, null), new ByteArrayInputStream(stream.toByteArray()));
		assertThrows(IOException.class, iterator::nextQuote);
	}

	@Test
	void tickFileStreamReadsMinutesPastAMonth() throws IOException {
		ByteArrayOutputStream intra = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(intra);
		// 40000 is above 32767, so writeShort stores the bit pattern of -25536; the expected date
		// of 2 days plus 40000 minutes holds only if the reader takes the value as unsigned.
		i.writeShort(40000); // minutes after the reference day, about 28 days
		record2(i, 20, 2, 3, 1, 2.5);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		chunk(new DataOutputStream(stream), false, TickFile.DATE_MODE_INTRA, 2, intra.toByteArray());

		Quote quote = new TickFileStreamQuoteIterator(stock(1, null), new ByteArrayInputStream(stream.toByteArray())).nextQuote();
		assertEquals(2 * 86400000L + 40000 * 60000L, quote.getDate().getTime());
	}

	/**
	 * The same fields as record, without the date, for chunks that write their own short date
	 * before each record.
	 */
	private static void record2(DataOutputStream out, long volume, double o, double h, double l, double c) throws IOException {
		out.writeLong(volume);
		out.writeDouble(o);
		out.writeDouble(h);
		out.writeDouble(l);
		out.writeDouble(c);
	}
}
