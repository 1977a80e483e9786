/*
 * Detects the close crossing up through a simple moving average of tick prices at bar n. The
 * average is built on every call from the shared tick access over "Periode" values. Closes come
 * from the CLO indicator, so both series must be indexed the same way, counting back from the most
 * recent bar. Inputs are "n" and "Periode".
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

/**
 * Signal de condition CLO(n) ➚ MMAR(n, Periode)
 */
public class CloCutUpMma extends Condition {

    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");
        int periode = parametres.getInt("Periode");

		// The average takes only the period from the parameters; "n" and "n+1" are then used as
		// indexes into it.
		Series mmar = new SimpleMovingAverage(new TickPriceSeries(ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd), periode).setForward();
       
        Parametres parametres_n1 = new Parametres();
        parametres_n1.setInt("n", n+1);

        Indicateur indCLO = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        double cloN = indCLO.evaluate(n, parametres);

        double mmaN = mmar.valueAt(n);
        double mmaN_1 = mmar.valueAt(n+1);
        double cloN_1 = indCLO.evaluate(n+1, parametres_n1);

        // Crossing up means the previous close was at or below its average and the current close
        // is strictly above, e.g. averages 50 and 50.2, closes 49.8 then 50.5 give true.
        if (cloN_1 <= mmaN_1 && cloN > mmaN) {
            return true;
       }
       
       return false;
    }

    @Override
    public String getCode() {
        return "CLOcutupMMA";
    }

    @Override
    public String getFormula() {
        return "CLO(n) ➚ MMAR(n, Periode)";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);
        
        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1.0);
        param2.setNumber(10.0);

        return new Parameter[] {param1, param2};
    }

}
