/*
 * Computes an ease-of-movement value at the tick n bars back from the change in bar midpoint, the
 * bar range and the volume; any exception while reading ticks is reported as undefined.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class EaseOfMovement extends BaseIndicator {

	public EaseOfMovement() {
	}

	@Override
	public String getCode() {
		return "EOM";
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		return new Parameter[] { p1 };
	}

	@Override
	public double evaluate(int index, Parametres params) {
		int n = params.getInt("n");

		// Vérification de la validité du temps
		Tick cours  = tickAccess().getTick(n);
		if (cours == null) return undefined(index);
		try {
			return easeOfMovement(n);
		} catch (Exception e) {
			return undefinedWithCause(index, e);
		}
	}
	
	
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

	
	/**
	 * 
	 * Calcul du EaseOfMovement
	 * 
	 * @param temps
	 * @return
	 */
	
	private double easeOfMovement(int temps) {
		double c = 1000000;
		
		// Tick temps + 1 is the prior bar; if it is missing, the call throws and evaluate reports
		// the result as undefined.
		Tick cour1  = tickAccess().getTick(temps + 1);
		double prixcour1 = (cour1.getHigh() + cour1.getLow()) / 2;
		
		Tick cours  = tickAccess().getTick(temps);
	
		// High 12, low 10, a previous midpoint of 10 and volume 1,000,000 give 1e6 * 1 * 2 / 1e6 =
		// 2.
		return (c * (((cours.getHigh() + cours.getLow()) / 2) - prixcour1) * ((cours.getHigh() - cours.getLow())) / cours.getVolume());
		
		
	}
	


}
