/*
 * Detects a bullish engulfing at bar n, but only after a downward move measured on the shared tick
 * access. Closes and opens of bars n and n+1 come from the indicator factory, and the previous bar
 * uses its own Parametres holding n+1. The only input is "n".
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Bullish Engulfing 
 *  
 */
public class BullishEngulfing extends Condition {

    @Override
    public boolean evaluate(Parametres parametres) {

        // Recupere les parametres.
        Indicateur indCLO = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        Indicateur indOPEN = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
        int n = parametres.getInt("n");

		Parametres parametres_n1 = new Parametres();
		parametres_n1.setInt("n", n + 1);

        // valeurs pour les limites.
        double CLO_n1 = indCLO.evaluate(n+1, parametres_n1);
        double OPEN_n1 = indOPEN.evaluate(n+1, parametres_n1);
        double CLO_n = indCLO.evaluate(n, parametres);
        double OPEN_n = indOPEN.evaluate(n, parametres);
        // body0 is positive when bar n is an up bar, and body1 is positive when bar n+1 is a down
        // bar, so both bodies are compared as positive lengths.
        double body0 = (CLO_n -  OPEN_n);
        double body1 = (OPEN_n1 - CLO_n1);
        
		// Momentum over a window of 5 starting at bar n; the candle test below runs only when this
		// return is under -0.95.
		PerformanceCalculator mom_tick_5 = new PerformanceCalculator(n, 5, 0, ContexteEvaluation.getInstance().getTickAccess());
 		double mom = mom_tick_5.computeReturn(1);
 		boolean trend = mom < -0.95;
 
        if (trend) {
	 		// Bar n+1 must fall by at least 1% of its open (open 100, close 98 gives body1 2 >=
	 		// 1.0). Bar n must rise, open at or below bar n+1's close, close at or above bar n+1's
	 		// open, and have the larger body.
	 		if (CLO_n1 < OPEN_n1
	        && body1 >= 0.01 * OPEN_n1
	        && body0 > 0 
	        && CLO_n >= OPEN_n1       
	        && CLO_n1 >= OPEN_n
	        && body0 > body1
	        ) { return true ;}
        }
        return false;
    }

    @Override
    public String getCode() {
    	return "BulEng"; 
    }

    @Override
    public String getFormula() {
        return "Bullish Eng(n)";
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);

        return new Parameter[] {param1};
    }

}
