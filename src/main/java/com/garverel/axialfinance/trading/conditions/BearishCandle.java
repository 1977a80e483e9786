/*
 * Decides whether the bar at offset n is a strong down candle. It reads four price indicators from
 * the shared factory and compares the candle body with the bar's range. Only n comes from the
 * parameters; the 1.5% and 60% limits are fixed in code.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class BearishCandle extends Condition {
	@Override
	public boolean evaluate(Parametres p) {
		final Indicateur clo;
		final Indicateur open;
		final Indicateur high;
		final Indicateur low;
		final int n;
		final double close, opening, min, max;

		// All four series are read at the same offset n with the same parameters, so they describe
		// one bar.
		clo = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		open = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
		high = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
		low = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");
		n = p.getInt("n");
		close = clo.evaluate(n, p);
		opening = open.evaluate(n, p);
		max = high.evaluate(n, p);
		min = low.evaluate(n, p);
		// True needs a falling body of at least 1.5% of the open and at least 60% of high minus
		// low; e.g. open 100, close 98, high 100.5 and low 97.5 give a body of 2, which is at
		// least 1.5 and at least 1.8.
		if (opening > close && opening - close >= 0.015 * opening && opening - close >= 0.6 * (max - min))
			return true;
		else
			return false;
	}

	@Override
	public String getCode() {
		return "BeaCandle";
	}

	@Override
	public String getFormula() {
		return "Bearish Chandelier(n)";
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter np;

		np = new Parameter("n", ParamType.INT);
		np.setKey("n"); //$NON-NLS-1$
		np.setMinimum(Double.valueOf(0));
		np.setNumber(Double.valueOf(0));
		return new Parameter[] { np };
	}
}
