/*
 * Supplies the reference price of a PriceDeviationCondition as the "DBDS" indicator value at bar
 * n.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public class CloseProximityDbds extends PriceDeviationCondition {

	public CloseProximityDbds() {
	}

	@Override
	protected double referencePrice(Parametres paramsList) {
		int n = paramsList.getInt("n");
		Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("DBDS");
		return indicator.evaluate(n, paramsList);
	}

	@Override
	public String getCode() {
		return "CLOProxSDBD";
	}

	@Override
	public String getFormula() {
		return "CLO(n) # DBDS(n, Rang, Seuil)";
	}

}
