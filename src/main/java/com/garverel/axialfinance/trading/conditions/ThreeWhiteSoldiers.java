/*
 * Detects three rising candles that end at offset n. The candles at n+2, n+1 and n must each close
 * above their open by at least 1% of that open. Each later candle must open strictly inside the
 * previous body, and the closes must step higher. Opens and closes come from the OPEN and CLO
 * indicators, each offset using a Parametres holding only that n, and the PerformanceCalculator
 * return must also be below -0.95.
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

public class ThreeWhiteSoldiers extends Condition {

    public ThreeWhiteSoldiers() {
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
        return "WhiteSoldiers";
    }

    @Override
    public String getFormula() {
        return "Three White Soldiers(n)";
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

		int n=in.getInt("n");

		Parametres in2=new Parametres();
		in2.setInt("n",n+1);	// days ago

		Parametres in3=new Parametres();
		in3.setInt("n",n+2);	// days ago


		double yesterdayClose=i1.evaluate(n+1,in2);
		double yesterdayOpen=i0.evaluate(n+1,in2);

		// Despite their names, dayBeforeClose and dayBeforeOpen read offset n, the latest candle.
		double dayBeforeClose=i1.evaluate(n,in);
		double dayBeforeOpen=i0.evaluate(n,in);

		double beforeClose=i1.evaluate(n+2,in3);
		double beforeOpen=i0.evaluate(n+2,in3);

		PerformanceCalculator pc=new PerformanceCalculator(n,5,0,ContexteEvaluation.getInstance().getTickAccess());
		double perf=pc.computeReturn(2);

		// Worked case: n+2 opens 100 and closes 102, n+1 opens 101 and closes 104, and n opens 103
		// and closes 106. The bodies of 2, 3 and 3 meet the minimums of 1, 1.01 and 1.03. The open
		// of 101 lies within 100 to 102, the open of 103 lies within 101 to 104, and 106 is above
		// 104, which is above 102. The result therefore depends only on perf.
		pattern = 	perf < -0.95									// downtrend
					&& 	beforeClose > beforeOpen && (beforeClose - beforeOpen) >= 0.01 * beforeOpen	// white candle of at least 1%
					&& 	yesterdayClose > yesterdayOpen && (yesterdayClose - yesterdayOpen) >= 0.01 * yesterdayOpen	// white candle of at least 1%
					&& 	dayBeforeClose > dayBeforeOpen && (dayBeforeClose - dayBeforeOpen) >= 0.01 * dayBeforeOpen	// white candle of at least 1%
					&&	yesterdayOpen > beforeOpen && yesterdayOpen < beforeClose	// yesterday opens in the before candle
					&&	dayBeforeOpen > yesterdayOpen && dayBeforeOpen < yesterdayClose	// the day before opens in the yesterday candle
					&&	yesterdayClose > beforeClose									// yesterday close higher than before close
					&&	dayBeforeClose > yesterdayClose									// the day before closes higher than yesterday
					;
		
		return pattern;
    }
}
