/*
 * Compares two readings from the "PRX" indicator: the field chosen by Prix1 at bar n against the
 * field chosen by Prix2 at bar p. It holds when the first is strictly lower after both are rounded
 * to thousandths. getParameters defaults both fields to PriceField.CLOSE, with n at 0 and p at 1.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

public class PriceInfPrice extends Condition {

	
	public PriceInfPrice() {
	}

	@Override
	public boolean evaluate(Parametres paramsList) {

		int n = paramsList.getInt("n");
		int p = paramsList.getInt("p");

		Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("PRX");
		// Each lookup gets its own Parametres, with its index under "n" and its field under
		// "Prix", so the two readings can use different fields.
		Parametres nParams = new Parametres();
		nParams.setInt("n", n);
		nParams.put("Prix", paramsList.getInt("Prix1"));
		double nPrice = indicator.evaluate(n, nParams);
		// Scaling by 1000 and rounding makes prices that differ by less than about 0.0005 compare
		// equal. For example, 10.0002 and 10.0004 both become 10000.
		nPrice = Math.round(1000 * nPrice);

		indicator = ContexteBourse.getIndicateurFactory().getIndicateur("PRX");
		Parametres pParams = new Parametres();
		pParams.setInt("n", p);
		pParams.put("Prix", paramsList.getInt("Prix2"));
		double pPrice = indicator.evaluate(p, pParams);
		pPrice = Math.round(1000 * pPrice);

		// Strict comparison on the rounded values, so equal rounded values give false.
		return nPrice < pPrice;

	}

	@Override
	public String getCode() {
		return "PRXInfPRX";
	}

	@Override
	public String getFormula() {
		return "PRX(n, " + Messages.getLocalizedString("word.price") + ") < PRX(p, "
				+ Messages.getLocalizedString("word.price") + ")";
	}

	 @
	Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0.0);
		nParam.setNumber(0.0);

		// Both price parameters share the label Type and are told apart only by their keys, Prix1
		// and Prix2.
		Parameter nPriceParam = new Parameter("Type", ParamType.PRIX);
		nPriceParam.setKey("Prix1");
		nPriceParam.setValue(PriceField.CLOSE);

		Parameter pParam = new Parameter("p", ParamType.INT);
		pParam.setKey("p");
		pParam.setMinimum(0.0);
		pParam.setNumber(1.0);

		Parameter pPriceParam = new Parameter("Type", ParamType.PRIX);
		pPriceParam.setKey("Prix2");
		pPriceParam.setValue(PriceField.CLOSE);

		return new Parameter[] { nParam, nPriceParam, pParam, pPriceParam };
	}
}
