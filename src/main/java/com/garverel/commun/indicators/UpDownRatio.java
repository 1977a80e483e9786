/*
 * Sums the rises and falls between consecutive source values over the window and returns (up −
 * down)/(up + down), from −1 when every step falls to +1 when every step rises.
 */
package com.garverel.commun.indicators;

public class UpDownRatio extends AbstractIndicator {

	private final Series source;
	protected final int window;

	public UpDownRatio(Series series, int window) {
		source = series;
		this.window = window;
	}

	@Override
	public double valueAt(int index) {
		double up = 0.0d;
		double down = 0.0d;
		for (int i = 0; i < window; i++) {
			// Each step compares a position with the one behind it, so window + 1 values are read.
			double diff = source.valueAt(forward ? index + i : index - i) - source.valueAt(forward ? index + i + 1 : index - i - 1);
			if (diff > 0)
				up += diff;
			else if (diff < 0)
				down -= diff;
		}
		return (up - down) / (up + down);
	}
}
