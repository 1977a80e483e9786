/*
 * Detects a three-candle bullish reversal that ends at offset n. It needs a falling candle at n+2
 * whose body is at least 1% of its open, an engulfing rising candle at n+1, and a confirming
 * rising candle at n that closes above the n+1 close. Open and close come from the OPEN and CLO
 * indicators, each given a fresh Parametres holding only the shifted n. The whole test also
 * requires the PerformanceCalculator return to be below -0.95.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.signal.Condition;

public class BullishEngulfingConfirmation extends Condition {

    public BullishEngulfingConfirmation() {
    }

    @Override
    public Parameter[] getParameters() {
        Parameter[] parameters=null;
        Parameter p=null;
        Double d;

        int i=0;
        parameters=new Parameter[1];
        p=new Parameter("n",ParamType.INT);
        p.setKey("n"); d=0d;   p.setMinimum(d);    p.setNumber(d);   parameters[i++]=p;
        return(parameters);
    }

    @Override
    public String getCode() {
        return "BulEngConf";
    }

    @Override
    public String getFormula() {
        return "Bullish Eng Conf(n)";
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public boolean evaluate(Parametres in) {
        boolean pattern = false;

        Indicateur i1=ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        Indicateur i0=ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");

        int n=in.getInt("n");	// today

        Parametres in2=new Parametres();
        in2.setInt("n",n+1);	// yesterday

        Parametres in3=new Parametres();
        in3.setInt("n",n+2);	// day before

        double yesterdayClose=i1.evaluate(n+1,in2);	// close yesterday
        double yesterdayOpen=i0.evaluate(n+1,in2);	// open yesterday

        double beforeOpen=i0.evaluate(n+2,in3);		// open day before

        // Despite their names, dayBeforeClose and dayBeforeOpen read offset n, the confirming
        // candle.
        double dayBeforeClose=i1.evaluate(n,in);	// close today
        double dayBeforeOpen=i0.evaluate(n,in);

        double beforeClose=i1.evaluate(n+2,in3);

        PerformanceCalculator pc=new PerformanceCalculator(n,5,0,ContexteEvaluation.getInstance().getTickAccess());
        double perf=pc.computeReturn(2);

        // Worked case: n+2 opens 100 and closes 98, a body of 2 against a minimum of 1. Then n+1
        // opens 97.5 and closes 101, with a body of 3.5 above 2, 101 at or above 100, and 98 at or
        // above 97.5. Then n opens 101 and closes 102, above 101. Every candle test passes, so the
        // result depends only on perf.
        pattern = 	perf < -0.95
                && beforeClose < beforeOpen && (beforeOpen - beforeClose) >= 0.01 * beforeOpen
                && yesterdayClose > yesterdayOpen
                && yesterdayClose >= beforeOpen								// yesterday closes at or above the day before's open
                && beforeClose >= yesterdayOpen								// the day before closes at or above yesterday's open
                && (yesterdayClose - yesterdayOpen) > (beforeOpen - beforeClose) 	// yesterday candle is wider
                && dayBeforeClose > dayBeforeOpen
                && dayBeforeClose > yesterdayClose
                ;

        return pattern;
    }
}
