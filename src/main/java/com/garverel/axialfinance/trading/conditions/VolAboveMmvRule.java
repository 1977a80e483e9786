/*
 * Tests whether the volume at offset n reaches a multiple of the MMVH indicator value at offset
 * n+1. getParameters declares n, Periode (default 10) and a hidden Ratio (default 1). evaluate
 * reads MMVH with its own parameter set and reads VOL with the caller's set, then compares the
 * two.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * VOL(n) >= Ratio * MMVH(n+1, Periode).
 */
public class VolAboveMmvRule extends Condition {

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0);
        param1.setNumber(0);

        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1);
        param2.setNumber(10);

        Parameter param3 = new Parameter("Ratio", ParamType.DOUBLE);
        param3.setKey("Ratio");
        param3.setVisible(false);
        param3.setNumber(1);

        return new Parameter[]{param1, param2, param3};
    }

    @Override
    public boolean evaluate(Parametres parametres) {

        final int n = parametres.getInt("n");
        final double ratio = parametres.getDouble("Ratio");

        // MMVH gets n+1 and the Periode value under the keys it reads, independent of the caller's
        // n.
        Parametres pa = new Parametres();
        pa.setInt("n", n + 1);
        pa.setInt("Periode", parametres.getInt("Periode"));
        final Indicateur mmv = ContexteBourse.getIndicateurFactory()
            .getIndicateur("MMVH");

        double oval = mmv.evaluate(n + 1, pa);

        final Indicateur vl = ContexteBourse.getIndicateurFactory()
            .getIndicateur("VOL");
        // VOL is read at n using the caller's set unchanged.
        double vval = vl.evaluate(n, parametres);

        // Example: with MMVH 10000 and Ratio 1.5, a volume of 15000 or more passes and 14999
        // fails.
        return vval >= oval * ratio;
    }

    @Override
    public String getCode() {
        return "VOLSupMMV";
    }

    @Override
    public String getFormula() {
        return "VOL(n) >= Ratio * MMVH(n+1, Periode)";
    }

    @Override
    public int getKind() {
        return 0;
    }

}
