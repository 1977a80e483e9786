/*
 * Detects DXp crossing above DXm between bar n+1 and bar n. Each indicator is evaluated twice:
 * once at n with the caller's parameters, and once at n+1 with a fresh set holding n+1 and the
 * caller's Periode. The four values feed a single two-part test. getParameters declares n and
 * Periode (min 1, default 14).
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Une condition qui est vraie si la pression acheteuse DMI a croisé
 * à la hausse la pression vendeuse DMI depuis la barre précédente.
 * 
 */

public class DxCrossUp extends Condition {
		
	@Override
	public boolean evaluate(Parametres parametres) {

		int n = parametres.getInt("n");
				
		Indicateur dxp  = ContexteBourse.getIndicateurFactory().getIndicateur("DXp");
		double dxpValue = dxp.evaluate(n, parametres);
		
		// The second set carries only n+1 and Periode, so any other key supplied by the caller is
		// absent from the n+1 evaluations.
		Parametres parametres2 = new Parametres();
		parametres2.setInt("n", n + 1);
		parametres2.setInt("Periode", parametres.getInt("Periode"));
        double dxpValue2 = dxp.evaluate(n + 1, parametres2);
		
		Indicateur dxm  = ContexteBourse.getIndicateurFactory().getIndicateur("DXm");
		// DXm is read with the same two parameter sets as DXp, so both lines are compared on the
		// same bars and period.
		double dxmValue = dxm.evaluate(n,parametres);
		double dxmValue2 = dxm.evaluate(n + 1, parametres2);
				
		// DXp must be at or below DXm at n+1 and strictly above it at n. For example, 20 against
		// 22 and then 25 against 21 gives true, while equal values at n give false.
		return ((dxpValue2 - dxmValue2) <= 0 ) && ((dxpValue - dxmValue) > 0);
			
	}

	@Override
	public String getCode() {
		return "DXpcutupDXm";
	}

	@Override
	public String getFormula() {
		return "DXp(n, Periode) ➚ DXm(n, Periode)";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
        n.setNumber(0);
		
		Parameter periode = new Parameter("Periode",ParamType.INT);
		periode.setKey("Periode");
		periode.setMinimum(1);
        periode.setNumber(14);
                
		return new Parameter[]{n,periode};
	}	
}
