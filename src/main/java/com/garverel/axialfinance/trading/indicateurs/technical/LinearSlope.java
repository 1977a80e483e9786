/*
 * Computes the slope of a least-squares line fitted through the last Periode prices ending at tick
 * offset n, divided by the price at n so the slope is relative to the price level. evaluate first
 * checks that the tick at n exists, then delegates to computeSlope, and turns any exception into
 * an undefined value for the current index.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.LinearRegression;

/**
 * Le slope dans une regression linéaire est normé en le divisant
 * par la valeur sous-jacente
 */
public class LinearSlope extends BaseIndicator {

	@Override
	public String getCode() {
		return "SLOPEN";
	}

	@Override
	public int getType() {
		return 6;
	}

	/**
	 * Parameters are n, the offset of the evaluated tick (default 0); Periode, the window length,
	 * at least 1 (default 10); and Prix, the price field that is regressed.
	 */
	@Override
	public Parameter[] getArrayParams() {
		Parameter n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
		n.setNumber(0);
		
		Parameter periode = new Parameter("Periode", ParamType.INT);
		periode.setKey("Periode");
		periode.setMinimum(1);
		periode.setNumber(10);
				
		Parameter prix = new Parameter("Prix", ParamType.PRIX);
		prix.setKey("Prix");
		prix.setValue(PriceField.CLOSE);
		
		return new Parameter[] { n, periode, prix };
	}

	@Override
	public double evaluate(int courant, Parametres parametres) {
		int cr = parametres.getInt("n");
		int periode = parametres.getInt("Periode");
		int prix = parametres.getInt("Prix");
		Tick tick = tickAccess().getTick(cr);
		if (tick == null) {
			return undefined(courant);
		}
		try {
			return computeSlope(cr, periode, prix);
		} catch (Exception e) {
			return undefinedWithCause(courant, e);
		}
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

	
	private double computeSlope(int cr, int periode, int prix) {
		LinearRegression regression = new LinearRegression();
		// Walks from the farthest tick, at offset cr+periode-1, down to cr; if any tick in that
		// window is null, the dereference throws and evaluate's catch returns undefinedWithCause.
		for (int ind=periode-1; ind>=0; ind--) {
			double y = tickAccess().getTick(ind + cr).getPrix(prix);
			// x rises by one for each step as ind falls: with periode 3 and relative index r, the
			// points get x = r-1, r and r+1, so the slope is the price change per tick.
			double x = context().getIndiceRelatif() - ind + 1;
			regression.add(x, y);
		}
		double slope = regression.slope();
		// Norming example: a slope of 0.5 on a price of 50 gives 0.01.
		double der = tickAccess().getTick(cr).getPrix(prix);
		
		return slope / der;
	}
}
