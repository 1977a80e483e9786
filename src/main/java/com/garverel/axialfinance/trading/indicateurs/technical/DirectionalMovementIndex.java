package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

/**
 * Directional index: smoothed upward movement divided by smoothed true range, scaled to 0..100.
 */
public class DirectionalMovementIndex extends BaseIndicator {

	/*
	 * DXm = 100 * (smoothed directional movement) / (smoothed true range)
	 */

	@Override
	public String getCode() {
		return "DXm";
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0);
		nParam.setNumber(0);

		Parameter periodeParam = new Parameter("Periode", ParamType.INT);
		periodeParam.setKey("Periode");
		periodeParam.setMinimum(1);
		periodeParam.setNumber(10);

		return new Parameter[] { nParam, periodeParam };
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat f = new GraphIndicatorFormat();
		f.setThickness(1);
		return f;
	}

	@Override
	public double evaluate(int i, Parametres parameters) {
		int n = parameters.getInt("n");
		int periode = parameters.getInt("Periode");
		Tick tick = tickAccess().getTick(n);
		if (tick == null) {
			return undefined(i);
		}
		try {
			return directionalIndex(n, periode);
		} catch (Exception e) {
			return undefinedWithCause(i, e);
		}
	}

	private double directionalIndex(int i, int periode) {
		// A zero smoothed true range over the window makes the result infinite or NaN.
		return 100.0 * smoothedUpMove(i, periode) / averageMovement(i, periode);
	}

	/**
	 * 150 extra bars warm up the smoothing, so each evaluation needs about Periode + 150 bars of
	 * history beyond n. Any missing bar makes the value undefined.
	 */
	private int lookback = 150;

	/*
	 * To obtain a stable value, we calculate a simple moving average at the
	 * "lookback" offset point, then evaluate backward "lookback" times
	 */
	private double smoothedUpMove(int i, int periode) {

		// first smoothed value at look back offset
		double plusDM = new SimpleMovingAverage(this::upwardMovement, periode).setForward()
				.valueAt(i + lookback);

		// Runs from the oldest bar to the newest so that each step feeds the next, which is the
		// recursive form of Wilder smoothing.
		for (int j = lookback - 1; j >= 0; j--) {
			// apply backward the Wilder smoothing formula
			plusDM = 1.0 * upwardMovement(j + i) / periode + 1.0 * (periode - 1) / periode * plusDM;
		}
		return plusDM;

	}

	/*
	 * To obtain a stable value, we calculate a simple moving average of the true
	 * range at the "lookback" offset point, then evaluate backward "lookback" times
	 */
	protected double averageMovement(int i, int period) {
		// first smoothed value at lookback offset
		Series trueRange = new TrueRange(tickAccess()::getTick).setForward();
		// Seeds the recursion with a plain average taken 150 bars further back.
		double difference = new SimpleMovingAverage(trueRange, period).setForward().valueAt(i + lookback);

		// average[i] = average[i+1] * (n-1)/n + trueRange[i]/n

		// the extra points "warm up" the smoothed moving average

		for (int j = lookback - 1; j >= 0; j--) {
			// With period 10, a true range of 3 and a previous value of 2, the result is 0.3 + 1.8
			// = 2.1.
			difference = trueRange.valueAt(j + i) / period + 1.0 * (period - 1) / period * difference;
		}

		return difference;

	}

	private double upwardMovement(int i) {

		Tick tick = tickAccess().getTick(i);
		Tick tickPrev = tickAccess().getTick(i + 1);
		// A missing neighbouring bar contributes 0 instead of failing.
		if (tick != null && tickPrev != null) {
			double deltaMax = tick.getHigh() - tickPrev.getHigh();
			double deltaMin = tickPrev.getLow() - tick.getLow();

			if (deltaMin > deltaMax) {
				return Math.max(0., deltaMin);
			}
		} else {
			return 0d;
		}
		return 0;
	}

}
