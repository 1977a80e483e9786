/*
 * Tests whether the close at bar offset n is strictly above the high at offset q, using the CLO
 * and HIGH indicators from the shared factory.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class CloseAboveHighCondition extends Condition {

    @Override
    public boolean evaluate(Parametres params) {
        int n = params.getInt("n");
        int q = params.getInt("q");

        Indicateur CLO = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        double clo = CLO.evaluate(n, params);

        // HIGH gets a fresh parameter set holding only n = q, so none of the caller's other
        // parameters reach it. With the defaults n = 0 and q = 1, this compares the close at
        // offset 0 with the high at offset 1.
        Parametres q_params = new Parametres();
        q_params.setInt("n", q);
        Indicateur HIGH = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
        double high = HIGH.evaluate(q, q_params);

        // The comparison is strict, so a close equal to that high yields false.
        return clo > high;
    }

    @Override
    public String getCode() {
        return "CLOsupHIGH";
    }

    @Override
    public String getFormula() {
        return "CLO(n) > HIGH(q)";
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
        n.setNumber((double) 0);
        Parameter q = new Parameter("q", ParamType.INT);
        q.setKey("q");
        q.setMinimum(1);
        q.setNumber((double) 1);
        return new Parameter[] { n, q};
    }
}
