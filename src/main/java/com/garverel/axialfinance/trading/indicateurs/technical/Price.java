/*
 * Returns one price field of the bar n steps back, or undefined(i) when that bar does not exist.
 * The field is chosen by the Prix parameter and defaults to the close.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class Price extends BaseIndicator {

	@Override
	public String getCode() {
		return "PRX";
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public Parameter[] getArrayParams() {

		Parameter nParam = new Parameter("n", ParamType.INT);
		nParam.setKey("n");
		nParam.setMinimum(0);
		nParam.setNumber(0);

		Parameter prixParam = new Parameter("Prix", ParamType.PRIX);
		prixParam.setKey("Prix");
		prixParam.setValue(PriceField.CLOSE);

		return new Parameter[] { nParam, prixParam };
	}

	@Override
	public double evaluate(int i, Parametres parameters) {
		int n = parameters.getInt("n");
		// Prix is read as an int code and passed straight to Tick.getPrix to select the field.
		int prix = parameters.getInt("Prix");
		Tick tick1 = tickAccess().getTick(n);
		if (tick1 == null) {
			return undefined(i);
		} else {
			// There is no try block here; the only failure handled is a missing bar.
			return tick1.getPrix(prix);
		}
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat f = new GraphIndicatorFormat();
		f.setThickness(0);
		return f;
	}

}
