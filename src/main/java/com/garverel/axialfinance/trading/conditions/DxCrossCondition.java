/*
 * True when DXp exceeds DXm at bar offset n. Both indicators come from the shared factory and
 * receive the same parameter set, so they are given the same n and Periode.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Cette condition est vraie si le DX+ (n, Periode) est au-dessus du DX- (n, Periode).
 */
public class DxCrossCondition extends Condition {

    @Override
    public boolean evaluate(Parametres params) {
        int n = params.getInt("n");

        Indicateur DXp = ContexteBourse.getIndicateurFactory().getIndicateur("DXp");
        Indicateur DXm = ContexteBourse.getIndicateurFactory().getIndicateur("DXm");

        // The comparison is strict, so equal values give false. Both sides are recomputed on every
        // call, with nothing kept between calls.
        return DXp.evaluate(n, params) > DXm.evaluate(n, params);
    }

    @Override
    public String getCode() {
        return "DXpsupDXm";
    }

    @Override
    public String getFormula() {
        return "DXp(n, Periode) > DXm(n, Periode)";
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
        Parameter periode = new Parameter("Periode", ParamType.INT);
        periode.setKey("Periode");
        periode.setMinimum(1);
        // The Periode default of 14 only travels inside params to the two indicators; evaluate
        // itself reads n alone.
        periode.setNumber((double) 14);
        return new Parameter[] { n, periode};
    }

}
