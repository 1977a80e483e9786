/*
 * True when the DCP indicator at offset n reaches at least the integer Periode. Both values come
 * from param, and param is passed whole to the indicator.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

public class DcpAtLeastSignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        final int n = param.getInt("n");
        final int per = param.getInt("Periode");

        final double dcp = ContexteBourse.getIndicateurFactory().getIndicateur("DCP").evaluate(n, param);
        // The int is widened to double for the comparison. Example: DCP 4.5 with Periode 5 is
        // false, and DCP 5.0 is true.
        return dcp >= per;
    }

    @Override
    public String getCode() {
        return "DCPsup";
    }

    @Override
    public String getFormula() {
        return "DCP(n) >= Periode";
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
        final Parameter paramPeriode = new Parameter("Periode", ParamType.INT);
        paramPeriode.setKey("Periode");
        paramPeriode.setMinimum(1.0);
        // Periode defaults to 1 with a minimum of 1, so the default condition holds whenever DCP
        // is at least 1.
        paramPeriode.setNumber(1.0);
        return new Parameter[] { paramN, paramPeriode };
    }

}
