/*
 * Turns string and numeric values into DDE byte payloads. For the format id stored in
 * StreamConstants.counter, BinaryValueEncoder is used; for format 1 the value becomes text; any
 * other format or value type gives null. Numbers are formatted in the default locale without
 * grouping, so 1234.5 becomes "1234.5" or "1234,5" depending on the locale.
 */
package com.garverel.axialfinance.graphiques.dde;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class DdeValueConverter {

	private NumberFormat numberFormat;

	DdeValueConverter() {
		numberFormat = DecimalFormat.getNumberInstance();
		numberFormat.setGroupingUsed(false);
	}

	public byte[] toBytes(String str) {
		// The extra byte stays zero and terminates the text.
		byte[] result = new byte[str.length() + 1];
		System.arraycopy(str.getBytes(), 0, result, 0, str.length());
		return result;
	}

	public byte[] encodeValue(int format, Object value) {
		if (value instanceof String) {
			return encodeText(format, (String) value);
		}

		if (value instanceof Number) {
			return encodeNumber(format, ((Number) value).doubleValue());
		}
		return null;
	}

	public byte[] encodeNumber(int format, double value) {
		if (format == StreamConstants.counter) {
			return BinaryValueEncoder.encodeDouble(value);
		}

		// CF_TEXT
		if (format == 1) {
			return toBytes(numberFormat.format(value));
		}
		return null;
	}

	public byte[] encodeText(int format, String str) {
		if (format == StreamConstants.counter) {
			return BinaryValueEncoder.encodeString(str);
		}

		// CF_TEXT
		if (format == 1) {
			return toBytes(str);
		}
		return null;
	}
}
