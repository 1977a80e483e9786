/*
 * Shifts a source series by a fixed offset: with lag 2, valueAt(5) returns the source value at
 * position 7.
 */
package com.garverel.commun.indicators;

/**
 * Décalage d'une <code>Series</code>.
 *
 */
public class LaggedSeries implements Series {

	private final Series source;
	private int lag;

	public LaggedSeries(Series series, int lag) {
		source = series;
		this.lag = lag;
	}

	@Override
	public double valueAt(int index) {
		return source.valueAt(index + lag);
	}
}
