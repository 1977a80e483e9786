/*
 * Detects an evening star ending at bar n, after a rise measured on the shared tick access. Bar
 * n+2 is a long up candle, n+1 a small star above its close, and n a down candle closing deep into
 * n+2's body. Prices come from factory indicators, each older bar with its own Parametres. Nested
 * tests stop at the first failure.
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
 * Reversal pattern - Evening Star. 
 */

public class EveningStarRule extends Condition {

	@Override
    public boolean evaluate(Parametres parametres) {

		// Recupere les parametres.
		Indicateur indCLO = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		Indicateur indOPEN = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
		Indicateur indHIGH = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
		Indicateur indLOW = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");
        int n = parametres.getInt("n");
        
        Parametres parametres_n1 = new Parametres();
        parametres_n1.setInt("n", n+1);
        Parametres parametres_n2 = new Parametres();
        parametres_n2.setInt("n", n+2);

        double HIGH_n2 = indHIGH.evaluate(n+2, parametres_n2);
        double LOW_n2 = indLOW.evaluate(n+2, parametres_n2);

        // valeurs intermediaires.
        double CLO_n1 = indCLO.evaluate(n+1, parametres_n1);
        double OPEN_n1 = indOPEN.evaluate(n+1, parametres_n1);
        double CLO_n = indCLO.evaluate(n, parametres);
        double OPEN_n = indOPEN.evaluate(n, parametres);
        double CLO_n2 = indCLO.evaluate(n+2, parametres_n2);
        double OPEN_n2 = indOPEN.evaluate(n+2, parametres_n2);
        
        // le momentum.
        PerformanceCalculator mom_tick_5 = new PerformanceCalculator(n, 6, 0, ContexteEvaluation.getInstance().getTickAccess()); // Etoile du soir
        double mom = mom_tick_5.computeReturn(1);
        boolean trend = mom > 0.95;

        if (trend) {
	        // The first candle must rise, with a body of at least shadow times its range: open
	        // 100, close 110 needs a range of no more than about 16.7.
	        if (CLO_n2 > OPEN_n2 && CLO_n2 - OPEN_n2 >= shadow * (HIGH_n2 - LOW_n2)) {
	        	double ht = Math.abs(OPEN_n1 - CLO_n1);
	        	// Both star prices sit above the first candle's close, and the star body is under
	        	// star times the first body, e.g. under 2.5 for a body of 10.
	        	if (CLO_n1 > CLO_n2 && OPEN_n1 > CLO_n2 && ht < star*(CLO_n2 - OPEN_n2) ){
	        		// Bar n falls and opens at or below at least one of the star's open or close.
	        		if (CLO_n < OPEN_n && (OPEN_n <= OPEN_n1 || OPEN_n <= CLO_n1)) {
	        			// Bar n must close below the midpoint of the first candle's body: for open
	        			// 100 and close 110 the midpoint is 105.
	        			if (CLO_n < (CLO_n2   + OPEN_n2)*0.5) {
	        			return true;
		        		}
	        		}
	        	}
	        }
        }
        
         return false;
    }
	
	@Override
	public String getCode() {
		return "EveningStar";
	}
	
	@Override
	public String getFormula() {
		return "Etoile du soir(n)";
	}

    @Override
	public int getKind() {
		return 1;
	}	

    @Override
	public Parameter[] getParameters() {
		Parameter param = new Parameter("n", ParamType.INT);
        param.setKey("n");
        param.setMinimum(0.0);
        param.setNumber(0.0);
        return new Parameter[] {param};
	}

    // max star body, relative to the first candle body.
    private static final double star = 0.25;

    // min first candle body, relative to its high-low range.
    private static final double shadow = 0.6;

}
