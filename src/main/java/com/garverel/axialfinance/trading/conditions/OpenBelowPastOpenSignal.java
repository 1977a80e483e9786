/*
 * Compares the OPEN indicator at offset n with the OPEN indicator at offset q and is true when the
 * first is strictly lower. q defaults to 1 with a minimum of 1, and n defaults to 0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

public class OpenBelowPastOpenSignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        final int n = param.getInt("n");
        final int q = param.getInt("q");
        final double ai = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN").evaluate(n, param);
        // The read at q uses a new Parametres containing only "n" = q, while the read at n uses
        // the caller's param. Example: open 30 at n=0 and 31 at q=2 gives true, and equal opens
        // give false.
        final Parametres p = new Parametres();
        p.setInt("n", q);
        final double aj = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN").evaluate(q, p);

        return (ai < aj);
    }

    @Override
    public String getCode() {
        return "OPENinfOPEN";
    }

    @Override
    public String getFormula() {
        return "OPEN(n) < OPEN(q)";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        final Parameter paramN = new Parameter("n", ParamType.INT);
        paramN.setKey("n");
        paramN.setMinimum(0.0);
        paramN.setNumber(0.0);
        final Parameter paramQ = new Parameter("q", ParamType.INT);
        paramQ.setKey("q");
        paramQ.setMinimum(1.0);
        paramQ.setNumber(1.0);
        return new Parameter[] { paramN, paramQ };
    }

}
