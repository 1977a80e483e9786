/*
 * Supplies the LVLS indicator value at offset n as the reference price that
 * PriceDeviationCondition works from, under the code CLOProxSUP.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public class CloseProxSupport extends PriceDeviationCondition {

	@Override
	protected double referencePrice(Parametres in) {
		int n = in.getInt("n");
		Indicateur indLvls = ContexteBourse.getIndicateurFactory().getIndicateur("LVLS");
		return indLvls.evaluate(n, in);
	}

	@Override
	public String getCode() {
		return "CLOProxSUP";
	}

	@Override
	public String getFormula() {
		return "CLO(n) # LVLS(n, Rang, Seuil)";
	}
}
