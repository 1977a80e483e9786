package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

/**
 * Reuses the directional parameters and returns the DirectionalIndex value minus this class's own
 * indicator.
 */
public class DirectionalIndicator extends DirectionalIndex {

	@Override
	public String getCode() {
		return "DI";
	}

	private int smoothingLookback = 150;

	@Override
	public double evaluate(int i, Parametres parameters) {

		int n = parameters.getInt("n");
		int periode = parameters.getInt("Periode");
		Tick tick = tickAccess().getTick(n);
		if (tick == null) {
			return undefined(i);
		}
		try {
			return directionalIndexValue(n, periode) - directionalIndicator(n, periode);

		} catch (Exception e) {
			return undefinedWithCause(i, e);
		}

	}

	private double directionalIndicator(int i, int Periode) {
		// When the smoothed true range is 0, the division gives infinity or NaN.
		return 100 * smoothedMovement(i, Periode) / smoothedTrueRange(i, Periode);
	}

	/*
	 * To obtain a stable value, we calculate a simple moving average at the
	 * "smoothingLookback" offset point, then apply the running average backward
	 * "smoothingLookback" times
	 */
	private double smoothedMovement(int i, int Periode) {

		// simple moving average calculated at the look back offset
		double plusDM = 1.0 * new SimpleMovingAverage(j -> this.upwardMovement(j + this.smoothingLookback), Periode).setForward()
				.valueAt(i);

		// apply backward the smoothing formula
		for (int j = smoothingLookback - 1; j >= 0; j--) {

			// Wilder smoothing: new = move/P + (P-1)/P * previous. With P 10, a move of 2 and a
			// previous value of 1, the result is 1.1.
			plusDM = 1.0 * upwardMovement(j + i) / Periode + 1.0 * (Periode - 1) / Periode * plusDM;

		}

		return plusDM;

	}

	private double upwardMovement(int i) {

		Tick tick = tickAccess().getTick(i);
		Tick tickPrev = tickAccess().getTick(i + 1);
		if (tick != null && tickPrev != null) {
			double deltaMax = tick.getHigh() - tickPrev.getHigh();
			double deltaMin = tickPrev.getLow() - tick.getLow();

			// Returns the downward low extension only when it exceeds the upward high extension;
			// any other bar gives 0.
			if (deltaMin > deltaMax) {
				return Math.max(0d, deltaMin);
			}
		} else {
			return 0d;
		}
		return 0;
	}

}
