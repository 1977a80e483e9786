/*
 * Decodes the ABCBourse binary quote feed. The constructor checks a fixed five-byte header on the
 * raw stream, then reads the rest through a zlib inflater. Each readQuote call decodes one record:
 * an optional ISIN, a flag byte choosing field widths, the date, four prices and a volume, with
 * little-endian integers. Intraday records store only minutes, so setDay must be called before
 * they are read.
 */
package com.garverel.quotes.provider.abcbourse;

import com.garverel.quotes.Quote;
import com.garverel.quotes.provider.StockResolver;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.InflaterInputStream;

class QuoteStream {

	// Constantes de formatage des données
	private static final int DATE_FORMAT_MASK     = 0x80;
	/**
	 * In the flag byte, 0x40 makes the four prices 4 bytes wide instead of 2, 0x20 does the same
	 * for the volume, and the low five bits start the date field.
	 */
	private static final int PRICE_FORMAT_MASK    = 0x40;
	private static final int VOLUME_FORMAT_MASK   = 0x20;
	private static final int PARTIAL_DATE_MASK    = 0x1F;
	
	private static final byte[] HEADER = new byte[] {(byte)0xFC, 0x11, 0x15, 0x52, 0x01};

	// Date du quote (dans le cas de quotes intra-day)
	private Date day;

	// Stock en cours de lecture
	private Stock stock;
	
	// Resolver éventuel pour associer un ISIN au stock
	private StockResolver resolver;
	
	// Flux de données
	private InputStream in;

	public QuoteStream(InputStream in, StockResolver resolver) throws IOException {
		byte[] header = new byte[HEADER.length];
		// A single read must return all five header bytes; a shorter read is rejected even if more
		// data follows.
		if (in.read(header) != header.length) throw new IOException("Taille de l'entête non valide");
		if (!Arrays.equals(HEADER, header)) {
			throw new IOException("Entête non valide : '" + new String(header, StandardCharsets.ISO_8859_1) + "'");
		}
		this.in = new BufferedInputStream(new InflaterInputStream(in));
		this.resolver = resolver;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	public void close() throws IOException {
		in.close();
	}

	private int readShort() throws IOException {
		// Little-endian: bytes 0x34 then 0x12 give 0x1234 = 4660. At end of stream both reads give
		// -1, which yields -257, a negative length that readString maps to null.
		return in.read() + (in.read() << 8);
	}

	private long readUnsignedInt() throws IOException {
		return in.read() + (in.read() << 8) + (in.read() << 16) + (in.read() << 24);
	}

	private long readInt(boolean longFormat) throws IOException {
		if (longFormat) return readUnsignedInt();
		else return readShort();
	}

	private String readString() throws IOException {
		int length = readShort();
		if (length < 0) return null;
		byte[] bytes = new byte[length];
		if (in.read(bytes) != length) throw new IOException("Erreur de lecture d'une chaine de caractères");
		return new String(bytes);
	}

	public Quote readQuote(boolean withIsin) throws IOException {
		
		// Lire l'ISIN (si demandé - quotes par marché)
		if (withIsin) {
			String isin = readString();
			// The ISIN is cut to 12 characters, and the resolver is asked only when it differs
			// from the previous record's.
			if (isin != null) isin = isin.substring(0, Math.min(12, isin.length()));
			if (isin != null && (stock == null || !stock.getIsin().equals(isin))) stock = resolver.resolve(isin);
		}
		int firstByte = in.read();
		if (firstByte < 0) return null;
		
		// Lire la date
		Date date;
		if ((firstByte & DATE_FORMAT_MASK) != 0) {
			// The day-count form is five flag bits plus three bytes; 14610 is subtracted and the
			// remainder counted as UTC days, so 14611 gives 1970-01-02.
			long nbJours = ((firstByte & PARTIAL_DATE_MASK) << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
			date = new Date((nbJours - 14610) * 86400000);
		} else {
			long minutes = ((firstByte & PARTIAL_DATE_MASK) << 8) | (in.read());
			date = getDate(minutes);
		}
		
		// Lire les prix et volume
		boolean longType = (firstByte & PRICE_FORMAT_MASK) != 0;
		Quote quote = new Quote();
		// Prices are stored in thousandths: 12345 becomes 12.345.
		quote.setOpen(readInt(longType) / 1000.0);
		quote.setLow(readInt(longType) / 1000.0);
		quote.setHigh(readInt(longType) / 1000.0);		
		quote.setClose(readInt(longType) / 1000.0);	
		quote.setVolume(readInt((firstByte & VOLUME_FORMAT_MASK) != 0));
		quote.setDate(date);
		quote.setStock(stock);

		// Retourner le quote
		return quote;
	}

	public Date getDate(long minutes) {
		int heureOuverture = 9;
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
		calendar.setTime(day);
		// Minute 0 is 9:00 Paris time on the session day. Calendar's default leniency carries the
		// overflow, so minutes 75 sets MINUTE to 615, which reads as 10:15.
		calendar.set(Calendar.MINUTE, heureOuverture * 60 + (int)minutes);
		return calendar.getTime();
	}	
}
