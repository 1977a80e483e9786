/*
 * Supplies the reference price, the DBDR indicator at offset n, for the deviation check inherited
 * from PriceDeviationCondition.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;

public class CloseProxRdbd extends PriceDeviationCondition {

	@Override
	protected double referencePrice(Parametres params) {
		return ContexteBourse.getIndicateurFactory().getIndicateur("DBDR")
				.evaluate(params.getInt("n"), params);
	}

	@Override
	public String getCode() {
		return "CLOProxRDBD"; //$NON-NLS-1$
	}

	@Override
	public String getFormula() {
		return "CLO(n) # DBDR(n, Rang, Seuil)"; //$NON-NLS-1$
	}
}
