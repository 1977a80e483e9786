/*
 * Tests whether the opening price at offset n is strictly above the opening price at offset q.
 * Both values come from the OPEN indicator in the factory. getParameters declares n (minimum 0)
 * and q (minimum 1, default 1).
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * OPEN(n) > OPEN(q).
 */
public class OpenAboveOpenRule extends Condition {

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0);
        param1.setNumber(0);

        Parameter param2 = new Parameter("q", ParamType.INT);
        param2.setKey("q");
        param2.setMinimum(1);
        param2.setNumber(1);

        return new Parameter[]{param1, param2};
    }

    @Override
    public boolean evaluate(Parametres parametres) {

        final int n = parametres.getInt("n");
        final int q = parametres.getInt("q");

        final Indicateur op = ContexteBourse.getIndicateurFactory()
            .getIndicateur("OPEN");
        // The first open is read with the caller's set, whose n is already the requested offset.
        final double val1 = op.evaluate(n, parametres);

        // The second open needs its own parameter set with n set to q, because the caller's n
        // would point at the wrong bar.
        Parametres pa = new Parametres();
        pa.setInt("n", q);
        final double val2 = ContexteBourse.getIndicateurFactory()
            .getIndicateur("OPEN").evaluate(q, pa);

        // Equal opens fail; for example, 20.5 against 20.5 is false and 20.6 against 20.5 is true.
        return val1 > val2;
    }

    @Override
    public String getCode() {
        return "OPENsupOPEN";
    }

    @Override
    public String getFormula() {
        return "OPEN(n) > OPEN(q)";
    }

    @Override
    public int getKind() {
        return 0;
    }

}
