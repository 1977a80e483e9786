/*
 * Compares the CLO indicator at two offsets and is true when the close at n is strictly below the
 * close at q. Both offsets are integer parameters. n defaults to 0, and q defaults to 1 with a
 * minimum of 1.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public class CloseBelowPastCloseSignal extends Condition {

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

    @Override
    public boolean evaluate(final Parametres param) {
        final int n = param.getInt("n");
        final int q = param.getInt("q");
        // This first read uses the caller's param unchanged.
        final double ai = ContexteBourse.getIndicateurFactory().getIndicateur("CLO").evaluate(n, param);
        final Indicateur iclose = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        // The read at q gets a new Parametres whose only entry is "n" = q, so that its "n" matches
        // the requested offset. Example: close 50 at n=0 and close 52 at q=1 gives 50 < 52, so the
        // result is true. Equal closes give false.
        final Parametres p = new Parametres();
        p.setInt("n", q);
        final double aj = iclose.evaluate(q, p);

        return (ai < aj);
    }

    @Override
    public String getCode() {
        return "CLOinfCLO";
    }

    @Override
    public String getFormula() {
        return "CLO(n) < CLO(q)";
    }

    @Override
    public int getKind() {
        return 0;
    }

}
