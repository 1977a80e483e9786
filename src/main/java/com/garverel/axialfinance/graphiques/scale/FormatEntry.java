/*
 * Pairs a tick step size with the NumberFormat used for its labels. compareTo orders entries by
 * size alone, which FormatList relies on to keep its entries sorted.
 */
package com.garverel.axialfinance.graphiques.scale;

import java.text.NumberFormat;

/**
 * Pas de graduation et format de ses libellés.
 */
public class FormatEntry implements Comparable<FormatEntry> {

	private final double size;
	private final NumberFormat format;

	public FormatEntry(double size, NumberFormat format) {
		this.size = size;
		this.format = format;
	}

	public double getSize() {
		return size;
	}

	public String format(double value) {
		return format.format(value);
	}

	@Override
	public int compareTo(FormatEntry other) {
		return Double.compare(size, other.size);
	}
}
