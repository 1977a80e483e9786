/*
 * Passes when the PRX indicator at bar n, using the price type stored under Prix (default close),
 * is at or above the hidden Seuil, default 0. evaluate passes the caller's whole Parametres to PRX
 * and stores the result in a field that getNumber returns afterwards. The formula shown to users
 * embeds the localized word for price.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

public class PrxSup extends Condition {

	private double prx;

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public String getCode() {
		return "PRXSup"; //$NON-NLS-1$
	}

	@Override
	public String getFormula() {
		// The display text is rebuilt on each call from the localized resource, so it follows the
		// current language.
		return "PRX(n, " + Messages.getLocalizedString("word.price") + ") >= " + "Seuil" + ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Parameter[] getParameters() {
		final Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		final Parameter p2 = new Parameter("Type", ParamType.PRIX);
		p2.setKey("Prix");
		p2.setValue(PriceField.CLOSE);

		final Parameter p3 = new Parameter("Seuil", ParamType.DOUBLE);
		p3.setKey("Seuil");
		p3.setVisible(false);
		p3.setNumber(0D);

		return new Parameter[] { p1, p2, p3 };
	}

	@Override
	public Number getNumber() {
		return prx;
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");
		// The Seuil entry must hold a Double object, because the cast and the unboxing require
		// one.
		final double seuil = (Double) (parametres.get("Seuil"));

		final Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur("PRX");
		// The value is kept in the field before the comparison, so getNumber reports it whether
		// the test passes or fails.
		prx = indicateur.evaluate(n, parametres);

		return prx >= seuil;
	}
}
