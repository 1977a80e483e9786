/*
 * Compares PRX at bar n, using price type Prix1, with PRX at bar p, using price type Prix2, and
 * passes when the first is strictly larger. Each side gets its own fresh parameter set holding
 * only its offset and its price choice, so the two lookups never share entries. With the defaults
 * n = 0, p = 1 and close for both, it checks whether the close at bar 0 exceeds the close at bar
 * 1.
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

public class PrxSupPrx extends Condition {

	@Override
	public String getCode() {
		return "PRXSupPRX";
	}

	@Override
	public String getFormula() {
		return "PRX(n, " + Messages.getLocalizedString("word.price") + ") > PRX(p, " + Messages.getLocalizedString("word.price") + ")";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		final Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		final Parameter p10 = new Parameter("Type", ParamType.PRIX);
		p10.setKey("Prix1");
		p10.setValue(PriceField.CLOSE);

		// p defaults to 1 but may be 0, in which case both sides read the same bar and differ only
		// by price type.
		final Parameter p2 = new Parameter("p", ParamType.INT);
		p2.setKey("p");
		p2.setMinimum(0);
		p2.setNumber(1);

		final Parameter p20 = new Parameter("Type", ParamType.PRIX);
		p20.setKey("Prix2");
		p20.setValue(PriceField.CLOSE);

		return new Parameter[] { p1, p10, p2, p20 };
	}

	@Override
	public boolean evaluate(final Parametres parametres) {
		final int n = parametres.getInt("n");
		final int p = parametres.getInt("p");

		final Indicateur indicateur1 = ContexteBourse.getIndicateurFactory().getIndicateur("PRX");
		// Only n and Prix are copied in; other caller entries do not reach this lookup.
		final Parametres parametres1 = new Parametres();
		parametres1.setInt("n", n);
		// The caller's Prix1 choice is read as an int and renamed to Prix, the key the PRX lookup
		// is given.
		parametres1.put("Prix", parametres.getInt("Prix1"));

		// Scaling by 1000 and rounding compares at three decimals: 10.0004 and 10.0001 both become
		// 10000, so the strict test fails.
		final double prx_n = Math.round(indicateur1.evaluate(n, parametres1) * 1000);

		final Indicateur indicateur2 = ContexteBourse.getIndicateurFactory().getIndicateur("PRX");
		final Parametres parametres2 = new Parametres();
		parametres2.setInt("n", p);
		parametres2.put("Prix", parametres.getInt("Prix2"));

		final double prx_p = Math.round(indicateur2.evaluate(p, parametres2) * 1000);
		return prx_n > prx_p;
	}
}
