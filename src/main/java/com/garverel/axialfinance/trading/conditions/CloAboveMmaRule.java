/*
 * Compares the closing price at offset n1 with a simple moving average of tick prices taken at
 * offset n2. The close comes from the CLO indicator. The average is built on each call from the
 * tick access of the current evaluation context, over Periode values. The condition holds when the
 * close is greater than or equal to the average.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

/**
 * CLO(n1) >= MMAR(n2, Periode).
 */
public class CloAboveMmaRule extends Condition{

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n1", ParamType.INT);
        param1.setKey("n1");
        param1.setMinimum(0);
        param1.setNumber(0);

        Parameter param2 = new Parameter("n2", ParamType.INT);
        param2.setKey("n2");
        param2.setMinimum(0);
        param2.setNumber(0);

        Parameter param3 = new Parameter("Periode", ParamType.INT);
        param3.setKey("Periode");
        param3.setMinimum(1);
        param3.setNumber(30);

        return new Parameter[]{param1, param2, param3};
    }

    @Override
    public boolean evaluate(Parametres parametres) {

        final int n1 = parametres.getInt("n1");
        final int n2 = parametres.getInt("n2");

        Indicateur clo = ContexteBourse.getIndicateurFactory()
            .getIndicateur("CLO");
        // CLO gets a parameter set whose n is n1, because the caller's set carries n1 and n2 but
        // no n.
        Parametres clop = new Parametres();
        clop.setInt("n", n1);
        double oval = clo.evaluate(n1, clop);

        final TickLookup ca = ContexteEvaluation.getInstance().
            getTickAccess();
        // The price series reads ticks through tickFromEnd on the context's tick access, and the
        // average uses the Periode value, which has a minimum of 1 and a default of 30.
        final Series source = new TickPriceSeries(ca::tickFromEnd);
        final Series m30 = new SimpleMovingAverage(source, 
            parametres.getInt("Periode")).setForward();

        // Example: a close of 51 against an average of 50 passes, and equal values also pass.
        return oval >= m30.valueAt(n2);
    }

    @Override
    public String getCode() {
        return "CLOsupMMA";
    }

    @Override
    public String getFormula() {
        return "CLO(n1) >= MMAR(n2, Periode)";
    }

    @Override
    public int getKind() {
        return 0;
    }

}
