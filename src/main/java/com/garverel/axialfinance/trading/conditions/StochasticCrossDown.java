/*
 * Detects stochastic %K crossing below %D between bar n+1 and bar n. STOK and STOD are each
 * evaluated twice: at n with the caller's parameters, and at n+1 with a fresh set copying Periode,
 * PeriodeK and PeriodeD. The four results feed a single two-part test. getParameters declares n
 * and the three periods, with defaults 14, 3 and 5.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Une condition qui est vraie si le STOCH %K a croisé vers le bas le
 * STOCH %D depuis la barre précédente.
 * 
 */

public class StochasticCrossDown extends Condition {
		
	@Override
	public boolean evaluate(Parametres parametres) {
		Indicateur stok;
		Indicateur stod;		
		// value1 and value2 hold %K at n and n+1, and value3 and value4 hold %D at n and n+1.
		double value1;
		double value2;
		double value3;
		double value4;
		
		int n = parametres.getInt("n");
				
		stok = ContexteBourse.getIndicateurFactory().getIndicateur("STOK");
		value1 = stok.evaluate(n,parametres);
		
		// The copy keeps the three periods identical on both bars, so the only thing that changes
		// between the two evaluations is the offset n+1.
		Parametres param = new Parametres();
		param.setInt("n", n + 1);
		param.setInt("Periode", parametres.getInt("Periode"));
		param.setInt("PeriodeK", parametres.getInt("PeriodeK"));
		param.setInt("PeriodeD", parametres.getInt("PeriodeD"));
		value2 = stok.evaluate(n + 1, param);

		stod = ContexteBourse.getIndicateurFactory().getIndicateur("STOD");
		value3 = stod.evaluate(n,parametres);

		// %D at n+1 reuses the same copied set as %K, so both lines are compared on identical
		// settings.
		value4 = stod.evaluate(n + 1, param);
		
		// %K must be at or above %D at n+1 and strictly below it at n. For example, 60/55 followed
		// by 48/52 gives true, while equal values at n give false.
		return (value2 - value4 >= 0) && (value1 - value3 < 0);
			
	}

	@Override
	public String getCode() {
		return "STKcutdownSTD";
	}

	@Override
	public String getFormula() {
		return "STO %K(n, Periode, PeriodeK) ➘ STO %D(n, Periode, PeriodeK, PeriodeD)";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		// The four parameters are returned in the order n, Periode, PeriodeK, PeriodeD, and
		// evaluate reads those same keys.
		Parameter n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
        n.setNumber(0);
		
		Parameter periode = new Parameter("Periode",ParamType.INT);
		periode.setKey("Periode");
		periode.setMinimum(1);
        periode.setNumber(14);

		Parameter kPeriode = new Parameter("PeriodeK",ParamType.INT);
		kPeriode.setKey("PeriodeK");
		kPeriode.setMinimum(1);
        kPeriode.setNumber(3);
                
		Parameter dPeriode = new Parameter("PeriodeD",ParamType.INT);
		dPeriode.setKey("PeriodeD");
		dPeriode.setMinimum(1);
        dPeriode.setNumber(5);
        
		return new Parameter[]{n,periode,kPeriode,dPeriode};
	}
	
	
}
