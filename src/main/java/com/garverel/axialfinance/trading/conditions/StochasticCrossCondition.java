/*
 * Detects an upward cross of STOK over STOD. The gap STOK minus STOD must be zero or negative at
 * offset n + 1 and positive at offset n. Each call makes four indicator evaluations, two at each
 * offset.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class StochasticCrossCondition extends Condition {

    @Override
    public boolean evaluate(Parametres params) {
        int n = params.getInt("n");
        Indicateur STOK = ContexteBourse.getIndicateurFactory().getIndicateur("STOK");
        double stok_n = STOK.evaluate(n, params);

        // A separate parameter set is built for the earlier bar, with n shifted to n + 1 and the
        // three periods copied, so both offsets use the same periods. Any other key in params is
        // not carried over.
        Parametres stok_n1_params = new Parametres();
        stok_n1_params.setInt("n", n + 1);
        stok_n1_params.setInt("Periode", params.getInt("Periode"));
        stok_n1_params.setInt("PeriodeK", params.getInt("PeriodeK"));
        stok_n1_params.setInt("PeriodeD", params.getInt("PeriodeD"));
        double stok_n1 = STOK.evaluate(n + 1, stok_n1_params);

        Indicateur STOD = ContexteBourse.getIndicateurFactory().getIndicateur("STOD");
        double g = stok_n - STOD.evaluate(n, params);
        double gn1 = stok_n1 - STOD.evaluate(n + 1, stok_n1_params);

        // For example, gaps of -2 at n + 1 and 3 at n give true. A gap already positive at n + 1
        // gives false, so only the bar of the cross fires. A gap of 0 at n also gives false.
        return gn1 <= 0 && g > 0;
    }

    @Override
    public String getCode() {
        return "STKcutupSTD";
    }

    @Override
    public String getFormula() {
        return "STO %K(n, Periode, PeriodeK) ➚ STO %D(n, Periode, PeriodeK, PeriodeD)";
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
        periode.setNumber((double) 14);
        Parameter periodeK = new Parameter("PeriodeK", ParamType.INT);
        periodeK.setKey("PeriodeK");
        periodeK.setMinimum(1);
        periodeK.setNumber((double) 3);
        Parameter periodeD = new Parameter("PeriodeD", ParamType.INT);
        periodeD.setKey("PeriodeD");
        periodeD.setMinimum(1);
        periodeD.setNumber((double) 5);
        return new Parameter[] { n, periode, periodeK, periodeD};
    }

}
