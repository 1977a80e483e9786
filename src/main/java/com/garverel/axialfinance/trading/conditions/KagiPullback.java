/*
 * Passes when the KAGI indicator at offset n returns exactly -1, and stores that value for
 * getNumber. The unit and hidden threshold parameters are not read here but reach KAGI inside the
 * parameter set.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

public class KagiPullback extends Condition {
	private double kagiValue;

	@Override
	public boolean evaluate(Parametres p) {
		final int i;
		i = p.getInt("n");
		kagiValue = ContexteBourse.getIndicateurFactory().getIndicateur("KAGI").evaluate(i, p);

		// This is exact double equality, so any other result, such as -0.99 or 1, gives false.
		return kagiValue == -1;
	}

	@Override
	public Number getNumber() {
		return Double.valueOf(kagiValue);
	}

	@Override
	public String getCode() {
		return "KAGIPB";
	}

	@Override
	public String getFormula() {
		// The middle word comes from the localized message bundle, so the displayed formula
		// changes with the locale.
		return "KAGI(n, Mode, Seuil) " + Messages.getLocalizedString("word.pressure") + " \u2798";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n, Unit, Th;

		n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(Double.valueOf(0));
		n.setNumber(Double.valueOf(0));
		Unit = new Parameter("Unit\u00e9s", ParamType.UNITE);
		Unit.setKey("Unit\u00e9s");
		// The default unit is PriceUnit.DEVISE; the threshold below defaults to 2 and is hidden.
		Unit.setValue(PriceUnit.DEVISE);
		Th = new Parameter("Seuil", ParamType.DOUBLE);
		Th.setKey("Seuil");
		Th.setNumber(Double.valueOf(2));
		Th.setVisible(false);

		return new Parameter[] { n, Unit, Th };
	}

}
