/*
 * Divides the true range of the tick at offset n by the high-low span of the Periode ticks from n
 * back. That span is widened to include the close of the tick just before the window. Both parts
 * are computed on every call from the tick access, and any exception, such as one raised by a
 * missing tick, becomes an undefined value.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;

/**
 * True range of the tick divided by the range of the last "Periode" ticks.
 */
public class Vortex extends BaseIndicator {

	public String getCode() {
		return "VOR";
	}

	public int getType() {
		return 3;
	}

	public Parameter[] getArrayParams() {
		Parameter paramN = new Parameter("n", ParamType.INT);
		paramN.setKey("n");
		paramN.setMinimum(0);
		paramN.setNumber(0);

		Parameter paramP = new Parameter("Periode", ParamType.INT);
		paramP.setKey("Periode");
		paramP.setMinimum(1);
		paramP.setNumber(10);

		return new Parameter[] { paramN, paramP };
	}

	public double evaluate(int noBougie, Parametres params) {
		int n = params.getInt("n");
		int periode = params.getInt("Periode");
		Tick currentTick = tickAccess().tickFromEnd(n);
		if (currentTick == null)
			return undefined(noBougie);

		try {
			double velocity = vortexMovement(n, periode);

			return velocity;
		} catch (Exception e) {
			return undefinedWithCause(noBougie, e);
		}
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

	private double vortexMovement(int n, int period) {
		Series trueRange = new TrueRange(tickAccess()::tickFromEnd).setForward();
		double tr = trueRange.valueAt(n);
		double tr14 = trueRange14(n, period);
		// A window with no range divides by zero, which in double arithmetic gives infinity or NaN
		// and does not throw.
		return tr / tr14;
	}

	private double trueRange14(int n, int period) {
		// Starts at the oldest tick of the window, offset n + period - 1, and scans toward n. For
		// example, n 0 with period 10 covers offsets 9 down to 0, plus the close at offset 10.
		Tick oldestTick = tickAccess().tickFromEnd(n + period-1);
		double max = oldestTick.getHigh();
		double min = oldestTick.getLow();
		for (int i = n + period - 2; i >= n; i--) {
			Tick tick = tickAccess().tickFromEnd(i);
			if (max < tick.getHigh())
				max = tick.getHigh();
			if (min > tick.getLow())
				min = tick.getLow();
		}
		return Math.max(max, tickAccess().tickFromEnd(n + period).getClose()) - Math.min(min, tickAccess().tickFromEnd(n + period).getClose());
	}
}
