/*
 * Compares the close at offset n with the low at offset q, two offsets chosen independently. It
 * keeps no state between calls.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class CloseAboveLow extends Condition {

	@Override
	public boolean evaluate(Parametres p) {
		final double closing, min;
		final Parametres p2;
		final int n, q;
		final Indicateur i1, i2;
		n = p.getInt("n");
		q = p.getInt("q"); //$NON-NLS-1$
		i1 = ContexteBourse.getIndicateurFactory().getIndicateur("CLO"); //$NON-NLS-1$
		i2 = ContexteBourse.getIndicateurFactory().getIndicateur("LOW"); //$NON-NLS-1$
		closing = i1.evaluate(n, p);
		// The low is evaluated with a fresh parameter set whose n is q, so it sees none of the
		// other entries of p.
		p2 = new Parametres();
		p2.setInt("n", q); //$NON-NLS-1$
		min = i2.evaluate(q, p2);
		// The comparison is strict, so a close equal to the low gives false; e.g. a close of 10
		// against a low of 10 fails.
		return closing > min;

	}

	@Override
	public String getCode() {
		return "CLOsupLOW"; //$NON-NLS-1$
	}

	@Override
	public String getFormula() {
		return "CLO(n) > LOW(q)"; //$NON-NLS-1$
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n, q;

		n = new Parameter("n", ParamType.INT); //$NON-NLS-1$
		n.setKey("n"); //$NON-NLS-1$
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		q = new Parameter("q", ParamType.INT); //$NON-NLS-1$
		q.setKey("q"); //$NON-NLS-1$
		// q starts at 1 while n starts at 0, so by default the two offsets differ by one.
		q.setMinimum(Double.valueOf(1));
		q.setNumber(Double.valueOf(1));

		return new Parameter[] { n, q };
	}

}
