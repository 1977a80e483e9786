/*
 * Decides whether bar n confirms a bearish harami built on the four bars before it, reading close,
 * open, high and low through indicators from the shared factory. Higher offsets are older bars, so
 * n+4 is the oldest and n+1 is the bar just before n. Each older bar gets its own Parametres
 * holding only its "n", because every indicator call takes both an index and a parameter set. The
 * only input is "n", and the result is true only when every comparison in the single test holds.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Bearish Harami Confirmed
 */
public class BearishHaramiConfirmed extends Condition {

    @Override
    public boolean evaluate(Parametres parametres) {

        // Récupère les paramètres.
        Indicateur indCLO = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        Indicateur indOPEN = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
        Indicateur indHIGH = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
        Indicateur indLOW = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");
       int n = parametres.getInt("n");
        
        // One parameter set per offset; evaluate for bar n+k is always given the set whose "n" is
        // n+k, so the index and the parameters agree.
        Parametres parametres_n1 = new Parametres();
        parametres_n1.setInt("n", n+1);
        Parametres parametres_n2 = new Parametres();
        parametres_n2.setInt("n", n+2);
        Parametres parametres_n3 = new Parametres();
        parametres_n3.setInt("n", n+3);
        Parametres parametres_n4 = new Parametres();
        parametres_n4.setInt("n", n+4);

        double CLO_n1 = indCLO.evaluate(n+1, parametres_n1);
        double OPEN_n1 = indOPEN.evaluate(n+1, parametres_n1);

        double HIGH_n2 = indHIGH.evaluate(n+2, parametres_n2);
        double LOW_n2 = indLOW.evaluate(n+2, parametres_n2);
        
        double CLO_n = indCLO.evaluate(n, parametres);
        double OPEN_n = indOPEN.evaluate(n, parametres);
        double CLO_n2 = indCLO.evaluate(n+2, parametres_n2);
        double OPEN_n2 = indOPEN.evaluate(n+2, parametres_n2);
        double CLO_n3 = indCLO.evaluate(n+3, parametres_n3);
        double OPEN_n3 = indOPEN.evaluate(n+3, parametres_n3);
        double CLO_n4 = indCLO.evaluate(n+4, parametres_n4);
        double OPEN_n4 = indOPEN.evaluate(n+4, parametres_n4);

        
        
        // Bars n+4 to n+2 must be up bars with non-falling closes. Bar n+2's body must cover at
        // least bigbar of its range, e.g. open 100, close 107, high 108, low 98 gives 7 >= 0.66 *
        // 10 = 6.6. Bar n+1 must be a down bar whose open and close lie inside bar n+2's body and
        // whose body is smaller. Bar n must then fall again, opening and closing below bar n+1's
        // open and close.
        if  (CLO_n4 <= CLO_n3   &&  
        	   CLO_n3 <= CLO_n2   && 
        	   CLO_n4 >= OPEN_n4  &&       // rising closes on up bars.
        	   CLO_n3 >= OPEN_n3  &&  
        	   CLO_n2 >  OPEN_n2  &&
        	   CLO_n2 - OPEN_n2 >= bigbar * (HIGH_n2 - LOW_n2) && // big up candle
        	   CLO_n1 <  OPEN_n1  && 
    		   CLO_n1 >= OPEN_n2  &&
    		   OPEN_n1 <= CLO_n2  &&  
    		   OPEN_n1 - CLO_n1 < CLO_n2 - OPEN_n2  && // little down bar.
    		   CLO_n  < OPEN_n    &&            // confirmed down tick.
    		   CLO_n  < CLO_n1    &&  
    		   OPEN_n < OPEN_n1   
     		) { 
    		return  true ; 
       }
       return false;
    }

    @Override
    public String getCode() {
    	return "BeaHaramiConf"; 
    }

    @Override
    public String getFormula() {
        return "Bearish Harami confirme(n)";
    }

    @Override
    public int getKind() {
        // Kind 1, as for the other candle patterns here (BullishEngulfing, EveningStarRule); the
        // plain price comparisons in this package return 0.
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

    /**
     * Minimum share of bar n+2's high-low range that its up body must fill; being public and
     * static, it is one value for every instance.
     */
    public static final double bigbar = 0.66;
}
