package com.garverel.quotes.provider.garverel;

import com.garverel.commons.TickFile;
import com.garverel.quotes.Quote;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.input.BoundedInputStream;

/**
 * Accès à des fichiers .tck au travers d'un InputStream, comme un flux http.
 */
class TickFileStreamQuoteIterator implements QuoteIterator {

	/**
	 * in is the raw stream; chunk is the current sized block, which may be gzip-compressed.
	 */
	private DataInputStream in, chunk;
	private Stock stock;
	private boolean compressed;
	private byte dateMode;
	private long timeRef;

	public TickFileStreamQuoteIterator(Stock stock, InputStream in) throws IOException {
		this.stock = stock;
		this.in = new DataInputStream(in);
	}

	/**
	 * Moves to the next chunk whenever the current one is exhausted. End of stream ends the
	 * iteration with null; other IOExceptions are thrown to the caller.
	 */
	public Quote nextQuote() throws IOException {
		Quote quote = null;
		try {
			while (chunk == null || (quote = read(chunk)) == null)
				initChunk();
		} catch (EOFException e) {
			// fin de fichier
		}
		return quote;
	}

	private void initChunk() throws IOException {
		// Reads a 4-byte big-endian chunk size by hand, so end of stream can be detected before
		// the size.
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		int size = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
		// Bounds the stream so that reading the header and body cannot run into the next chunk.
		BoundedInputStream bis = new BoundedInputStream(in, size);
		readHeader(new DataInputStream(bis));
		chunk = new DataInputStream(new BufferedInputStream(compressed ? new GZIPInputStream(bis) : bis));
	}

	public void close() {
		try {
			in.close();
		} catch (IOException e) {
			// raf
			e.printStackTrace();
		}
	}

	private void readHeader(DataInput in) throws IOException {
		byte[] magic = new byte[TickFile.MAGIC_BYTES.length];
		in.readFully(magic);
		if (!Arrays.equals(magic, TickFile.MAGIC_BYTES))
			throw new IOException("Entete non valide : " + Arrays.toString(magic));
		// A flag value of 1 means the chunk body is gzip-compressed.
		compressed = in.readByte() == 1;
		/* dates */
		dateMode = in.readByte();
		// The reference time is given in days since the epoch; for example, 2 gives 172800000 ms.
		timeRef = in.readInt() * 86400000L;
		// Skips the rest of the fixed-size header.
		in.skipBytes(22);
	}

	private Quote read(DataInput in) throws IOException {
		try {
			Quote quote = new Quote();
			quote.setStock(stock);
			long time = 0;
			// Date mode 0 gives absolute milliseconds, mode 1 gives days since the epoch, and mode
			// 2 gives minutes after timeRef. Any other mode leaves the time at 0.
			if (dateMode == 0) {
				time = in.readLong();
			} else if (dateMode == 1) {
				int days = in.readUnsignedShort();
				time = days * 86400000L;
			} else if (dateMode == 2) {
				int minutes = in.readUnsignedShort();
				// For example, 90 minutes adds 5400000 ms; long arithmetic is needed for the full
				// unsigned short range.
				time = timeRef + minutes * 60000L;
			}
			quote.setDate(new Date(time));
			quote.setVolume(in.readLong());
			quote.setOpen(in.readDouble());
			quote.setHigh(in.readDouble());
			quote.setLow(in.readDouble());
			quote.setClose(in.readDouble());
			return quote;
		} catch (EOFException e) {
			return null;
		}
	}

}
