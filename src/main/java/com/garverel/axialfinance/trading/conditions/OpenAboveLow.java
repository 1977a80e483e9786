/*
 * Compares the opening price at bar n with the low at bar q and holds only when the open is
 * strictly higher. The open is read with the caller's parameters. The low is read with a fresh
 * Parametres holding only n=q. getParameters declares n (min 0, default 0) and q (min 1, default
 * 1).
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Une condition qui est vraie si le cours d'ouverture est supérieur au minimum q barres avant.
 * 
 */
public class OpenAboveLow extends Condition {
	@Override
	public boolean evaluate(Parametres parametres) {
		int n = parametres.getInt("n");
		int q = parametres.getInt("q");

		Indicateur OpenInd = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
		
		double OpenNow = OpenInd.evaluate(n, parametres);
		
        // A separate set whose only key is "n", set to q, so the LOW indicator's key matches the
        // offset it is given; the caller's other keys are dropped.
        Parametres param2 = new Parametres();
        param2.setInt("n", q);
        
        Indicateur LowInd = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");
		// q is an absolute bar offset, not n+q: with n=3 and q=1, the low comes from a bar more
		// recent than the open.
		double LowLag = LowInd.evaluate(q, param2);
		
		// Strict: an open equal to the low gives false; e.g. an open of 10.2 against a low of 10.0
		// gives true.
		return OpenNow > LowLag;
	}

	@Override
	public String getCode() {
		return "OPENsupLOW";
	}

	@Override
	public String getFormula() {
		return "OPEN(n) > LOW(q)";
	}

	@Override
	public int getKind() {
		return 0;
	}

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
	
}
