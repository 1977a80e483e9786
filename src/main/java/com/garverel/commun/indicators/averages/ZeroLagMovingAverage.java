package com.garverel.commun.indicators.averages;

import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.Series;

/**
 * Zero-lag exponential moving average.
 */
public class ZeroLagMovingAverage extends AbstractIndicator {

	private final ExponentialWindowAverage ema;

	public ZeroLagMovingAverage(Series series, int window) {
		// Window 10 gives offset 4: each point becomes 2·x − x four steps away.
		int offset = (window - 1) / 2;
		Series source = x -> {
			double a = series.valueAt(x);
			// Captures this object's forward flag, so setForward on this class is needed, not just
			// on ema.
			int n = forward ? x + offset : x - offset;
			double b = series.valueAt(n);
			return 2 * a - b;
		};
		ema = new ExponentialWindowAverage(source, window);
	}

	@Override
	public double valueAt(int index) {
		return ema.valueAt(index);
	}

	@Override
	public ZeroLagMovingAverage setForward() {
		super.setForward();
		ema.setForward();
		return this;
	}
}
