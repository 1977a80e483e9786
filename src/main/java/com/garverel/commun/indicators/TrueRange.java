/*
 * Largest of three values: the tick's high-low span, and the distances from its high and from its
 * low to the neighbouring close, taken from the previous tick by default or the next tick after
 * setForward.
 */
package com.garverel.commun.indicators;

import com.garverel.commons.Tick;

public class TrueRange extends AbstractIndicator {

	private final TickSeries ticks;

	public TrueRange(TickSeries ticks) {
		this.ticks = ticks;
	}

	@Override
	public double valueAt(int index) {
		Tick tick = ticks.tickAt(index);
		Tick previous = ticks.tickAt(forward ? index + 1 : index - 1);
		return Math.max(tick.getHigh() - tick.getLow(),
				Math.max(Math.abs(tick.getHigh() - previous.getClose()), Math.abs(tick.getLow() - previous.getClose())));
	}

}
