/*
 * Divides the close at bar n by the ACNA indicator at the same bar and checks whether the ratio
 * reaches Seuil. evaluate stores the ratio in a field that getNumber reports afterwards. A zero
 * ACNA value gives false before any division, and so does an ArithmeticException from either
 * indicator. In both cases the stored ratio is left unchanged. getParameters declares n and a
 * hidden Seuil that defaults to 1.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Une condition qui est vraie si le rapport entre le cours de
 * clôture et l'indicateur ACNA est supérieur ou égal à Seuil.
 * 
 */

public class CloAcnRatio extends Condition {
	
	/**
	 * Ratio from the last call that reached the division. An early false return keeps the previous
	 * value.
	 */
	private double ratio;
	
	@Override
	public Parameter[] getParameters() {
		Parameter n = new Parameter("n",ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
        n.setNumber(0);

		Parameter seuil = new Parameter("Seuil",ParamType.DOUBLE);
		seuil.setKey("Seuil");
		seuil.setVisible(false);
		seuil.setNumber(1);
		
		return new Parameter[]{n,seuil};
	}

	@Override
	public boolean evaluate(Parametres parametres) {
		int n = parametres.getInt("n");
		double seuil = parametres.getDouble("Seuil");
		
		Indicateur acn = ContexteBourse.getIndicateurFactory().getIndicateur("ACNA");
		Indicateur clo = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");				
		
		try {
			double acnn = acn.evaluate(n, parametres);
			// ne peut être 0
			if (acnn == 0.0)
				return false;
			// Example: a close of 50 over an ACNA of 40 gives 1.25, which passes the default Seuil
			// of 1. Double division never throws, so the zero test above is what keeps infinities
			// out.
			ratio = clo.evaluate(n, parametres) / acnn;
			return ratio >= seuil;
		} catch (ArithmeticException e) {
			// An ArithmeticException raised by either indicator evaluation is turned into a false
			// condition rather than propagated.
			return false;
		}
		
	}

	@Override
	public Number getNumber() {
		return ratio;
	}
	
	@Override
	public String getCode() {
		return "CLOACNsup";
	}

	@Override
	public String getFormula() {
		return "CLO(n)/ACN >= Seuil";
	}

	@Override
	public int getKind() {
		return 5;
	}
}
