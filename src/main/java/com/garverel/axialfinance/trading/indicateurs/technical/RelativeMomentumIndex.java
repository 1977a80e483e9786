/*
 * Measures how much of the total close-to-close movement was upward, over periode bars ending at
 * the bar n steps back, as a percentage from 0 to 100. Each move compares a bar's close with the
 * close ecart bars earlier. Upward and downward moves are summed separately. A missing bar throws
 * inside the loop, so evaluate returns undefinedWithCause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class RelativeMomentumIndex extends BaseIndicator {

	@Override
	public String getCode() {
		return "RMI";
	}

	@Override
	public int getType() {
		return 1;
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

		Parameter ecartParam = new Parameter("Ecart", ParamType.INT);
		ecartParam.setKey("Ecart");
		ecartParam.setMinimum(1);
		ecartParam.setNumber(5);

		return new Parameter[] { nParam, periodeParam, ecartParam };
	}

	@Override
	public double evaluate(int i, Parametres parameters) {

		int n = parameters.getInt("n");
		int periode = parameters.getInt("Periode");
		int ecart = parameters.getInt("Ecart");
		Tick tick = tickAccess().getTick(n);
		if (tick == null) {
			return undefined(i);
		} else {
			try {
				return this.momentumIndexValue(n, periode, ecart);

			} catch (Exception e) {
				return undefinedWithCause(i, e);
			}

		}

	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {

		return new GraphIndicatorFormat();
	}

	/*
	 * MomentumIndex as a percentage value
	 * 
	 */
	private double momentumIndexValue(int i, int periode, int ecart) {

		// This is a plain pass-through; the percentage is already produced by momentumIndex.
		return momentumIndex(i, periode, ecart);
	}

	/*
	 * Momentum = (sum of up moves) / (sum all moves) * 100, each move being the
	 * change between closes "ecart" bars apart; 100 when there is no move
	 */
	private double momentumIndex(int i, int periode, int ecart) {
		double moveUp = 0;
		double moveAll = 0;
		// The loop walks from the oldest bar of the window, i + periode - 1, toward i, so exactly
		// periode moves are counted; higher indexes are older bars.
		for (int j = i + periode - 1; j >= i; j--) {

			double close = tickAccess().getTick(j).getClose();
			double prevClose = tickAccess().getTick(j + ecart).getClose();
			double delta = close - prevClose;
			if (delta >= 0) {
				moveUp += delta;
			} else {
				// moveAll collects only the size of downward moves, made positive here; a zero
				// move counts as upward but adds nothing.
				moveAll -= delta;
			}
		}
		if ((moveUp + moveAll) != 0.0) {
			// For example, deltas of +2, -1 and +1 give 100 * 3 / 4 = 75.
			return 100.0 * moveUp / (moveUp + moveAll);
		}
		return 100.0;
	}
}
