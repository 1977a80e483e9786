/*
 * Passes when RSI at offset n reaches a hidden threshold, and keeps that RSI for getNumber. The
 * period reaches the indicator inside the parameter set.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class RsiAbove extends Condition {
	private double rsiValue;

	@Override
	public boolean evaluate(Parametres p) {
		final int i;
		final double th;
		final Indicateur kw;

		i = p.getInt("n");
		// The raw value is cast, so a Seuil stored as anything but a Double throws
		// ClassCastException, and a missing one throws NullPointerException on unboxing.
		th = (Double) p.get("Seuil");
		kw = ContexteBourse.getIndicateurFactory().getIndicateur("RSI");
		rsiValue = kw.evaluate(i, p);

		// The check is inclusive, so with the default threshold 0 every non-negative RSI passes,
		// e.g. 0 or 35.
		return rsiValue >= th;
	}

	@Override
	public Number getNumber() {
		return Double.valueOf(rsiValue);
	}

	@Override
	public String getCode() {
		return "RSISup";
	}

	@Override
	public String getFormula() {
		return "RSI(n, Periode) >= Seuil";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n, Period, Th;

		n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		Period = new Parameter("Periode", ParamType.INT);
		Period.setKey("Periode");
		Period.setMinimum(Double.valueOf(1));
		// The period defaults to 10 and must be at least 1.
		Period.setNumber(Double.valueOf(10));
		Th = new Parameter("Seuil", ParamType.DOUBLE);
		Th.setKey("Seuil");
		Th.setVisible(false);
		Th.setNumber(Double.valueOf(0));

		return new Parameter[] { n, Period, Th };
	}

}
