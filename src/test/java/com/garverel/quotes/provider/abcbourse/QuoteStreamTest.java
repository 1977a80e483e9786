/*
 * Builds binary quote files in memory and checks that QuoteStream decodes them: daily records with
 * narrow and wide fields, an intraday record timed from the session open, and a refused header.
 * Helpers append fields to the shared records buffer in call order, and stream() wraps that
 * buffer, zlib-compressed behind the raw HEADER bytes, in a QuoteStream that resolves codes
 * through a map. Each test must write all its records before calling stream(), because the buffer
 * is copied at that moment.
 */
package com.garverel.quotes.provider.abcbourse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garverel.quotes.Quote;
import com.garverel.stocksmanager.model.Stock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

class QuoteStreamTest {

	private static final byte[] HEADER = { (byte)0xFC, 0x11, 0x15, 0x52, 0x01 };

	/**
	 * JUnit creates a new test instance for each test, so each test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream records = new ByteArrayOutputStream();

	/**
	 * Writes the low byte first: le(10500, 2) writes 0x04 then 0x29, and any bytes beyond the
	 * given width are dropped.
	 */
	private void le(long value, int bytes) {
		for (int i = 0; i < bytes; i++)
			records.write((int)(value >> (8 * i)) & 0xFF);
	}

	private void isin(String text) {
		le(text.length(), 2);
		records.write(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
	}

	/** A daily record: flag byte with the day count, then open, low, high, close and volume. */
	private void daily(long epochDay, boolean longPrices, long[] prices, long volume, boolean longVolume) {
		// The stored count is the epoch day plus 14610, so 19000 is written as 33610; the four
		// bytes leave 29 bits beside the three flag bits.
		long days = epochDay + 14610;
		// 0x80 is set on every daily record, while the intraday record below starts with a zero
		// byte; 0x40 selects 4-byte prices and 0x20 a 4-byte volume.
		int flags = 0x80 | (longPrices ? 0x40 : 0) | (longVolume ? 0x20 : 0);
		// The day count goes out big-endian, unlike the little-endian prices and volume written
		// after it.
		records.write(flags | (int)((days >> 24) & 0x1F));
		records.write((int)(days >> 16) & 0xFF);
		records.write((int)(days >> 8) & 0xFF);
		records.write((int)days & 0xFF);
		for (long price : prices)
			le(price, longPrices ? 4 : 2);
		le(volume, longVolume ? 4 : 2);
	}

	private QuoteStream stream(Map<String, Stock> stocks) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(HEADER);
		try (DeflaterOutputStream zlib = new DeflaterOutputStream(bytes)) {
			zlib.write(records.toByteArray());
		}
		// stocks::get turns each code read into a Stock, and gives null for a code the map lacks.
		return new QuoteStream(new ByteArrayInputStream(bytes.toByteArray()), stocks::get);
	}

	@Test
	void marketRecordsResolveTheirIsinAndDecodeShortAndLongWidths() throws IOException {
		Map<String, Stock> stocks = new HashMap<>();
		Stock first = new Stock();
		first.setIsin("FR0000120271");
		stocks.put("FR0000120271", first);
		Stock second = new Stock();
		second.setIsin("FR0000131104");
		stocks.put("FR0000131104", second);

		// The code carries a trailing p while the map key does not, so the assertSame below passes
		// only if the reader looks the stock up without that character.
		isin("FR0000120271p");
		daily(19000, false, new long[] { 10500, 10000, 11000, 10750 }, 1200, false);
		isin("FR0000131104p");
		daily(19001, true, new long[] { 70000123, 69000000, 71000000, 70500000 }, 3000000, true);

		QuoteStream stream = stream(stocks);
		Quote q1 = stream.readQuote(true);
		assertSame(first, q1.getStock());
		assertEquals(19000 * 86400000L, q1.getDate().getTime());
		// Prices are stored in thousandths and read in the order open, low, high, close: 10500
		// gives 10.5, and on the wide record 70000123 gives 70000.123.
		assertEquals(10.5, q1.getOpen(), 1e-9);
		assertEquals(10.0, q1.getLow(), 1e-9);
		assertEquals(11.0, q1.getHigh(), 1e-9);
		assertEquals(10.75, q1.getClose(), 1e-9);
		assertEquals(1200, q1.getVolume());
		Quote q2 = stream.readQuote(true);
		assertSame(second, q2.getStock());
		assertEquals(70000.123, q2.getOpen(), 1e-9);
		assertEquals(3000000, q2.getVolume());
		// After the last record, readQuote returns null rather than throwing.
		assertNull(stream.readQuote(true));
	}

	@Test
	void intradayMinutesCountFromTheNineOClockOpenInParis() throws IOException {
		records.write(0x00);
		// An intraday record is a zero flag byte, a one-byte minute offset, then five 2-byte
		// values.
		records.write(90); // 90 minutes after 9:00
		for (int i = 0; i < 5; i++)
			le(1000, 2);
		QuoteStream stream = stream(new HashMap<>());
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
		day.clear();
		day.set(2024, Calendar.MARCH, 4);
		// 4 March 2024 plus 90 minutes from 9:00 gives 10:30 Paris time, which is what the
		// Calendar is set to below.
		stream.setDay(day.getTime());
		Quote quote = stream.readQuote(false);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 30);
		assertEquals(day.getTime(), quote.getDate());
		// Each value of 1000, at the same thousandths scale, reads as 1.0.
		assertEquals(1.0, quote.getClose(), 0);
	}

	@Test
	void aWrongHeaderIsRefused() {
		byte[] bad = { 0x1F, (byte)0x8B, 0, 0, 0, 0 };
		// The constructor itself reads and checks the header, so these first bytes throw before
		// any quote is read; the resolver can be null because nothing gets resolved.
		assertThrows(IOException.class, () -> new QuoteStream(new ByteArrayInputStream(bad), null));
	}
}
