/*
 * Compares the closing price at bar n with the closing price at bar q and holds only on a strict
 * rise. The current close is read with the caller's parameters. The lagged close is read with a
 * fresh Parametres that holds only n=q. getParameters declares n (min 0, default 0) and q (min 1,
 * default 1).
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Une condition qui est vraie si le cours de clôture est supérieur à la clôture q barres avant.
 * 
 */
public class CloAboveCloLag extends Condition {
	
	@Override
	public Parameter[] getParameters() {
		Parameter n = new Parameter("n",ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
        n.setNumber(0);

		Parameter q = new Parameter("q",ParamType.INT);
		q.setKey("q");
		q.setMinimum(1);
        q.setNumber(1);
                
		return new Parameter[]{n,q};
	}

	@Override
	public boolean evaluate(Parametres parametres) {
		int n = parametres.getInt("n");
		int q = parametres.getInt("q");

		Indicateur cloInd = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		
		double cloNow = cloInd.evaluate(n, parametres);
		
		Indicateur cloLagInd = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		
        // Only "n" is set, to q, so the indicator sees the same offset as the first argument; the
        // caller's other keys are not passed on.
        Parametres param2 = new Parametres();
        param2.setInt("n", q);
        
		// q is used as an absolute offset, not added to n: with n=2 and q=1 the lagged close is
		// more recent than the current one.
		double cloLag = cloLagInd.evaluate(q, param2);
		
		// Strict comparison, so equal closes give false; e.g. closes of 101 at n and 100 at q give
		// true.
		return cloNow > cloLag;
	}

	@Override
	public String getCode() {
		return "CLOsupCLO";
	}

	@Override
	public String getFormula() {
		return "CLO(n) > CLO(q)";
	}

	@Override
	public int getKind() {
		return 0;
	}
}
