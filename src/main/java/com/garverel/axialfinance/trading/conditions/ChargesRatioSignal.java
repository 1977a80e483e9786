/*
 * Tests a balance-sheet ratio against a threshold. The ratio is built from the CAPI, DTNT and CHAF
 * indicators at offset n and stored in a field, so getNumber reports the value from the last
 * evaluate call that got as far as the computation. Seuil is a hidden parameter with a default of
 * 1.0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public class ChargesRatioSignal extends Condition {

    /**
     * Holds 0.0 until the first successful evaluate. When CHAF is zero it keeps the value from the
     * previous call.
     */
    private double ratio;

    @Override
    public Parameter[] getParameters() {
        final Parameter paramN = new Parameter("n", ParamType.INT);
        paramN.setKey("n");
        paramN.setMinimum(0.0);
        paramN.setNumber(0.0);
        final Parameter paramSeuil = new Parameter("Seuil", ParamType.DOUBLE);
        paramSeuil.setKey("Seuil");
        paramSeuil.setVisible(false);
        paramSeuil.setNumber(1.0);
        return new Parameter[] { paramN, paramSeuil };
    }

    @Override
    public boolean evaluate(final Parametres param) {
        final int n = param.getInt("n");
        final double seuil = param.getDouble("Seuil");

        final Indicateur n2 = ContexteBourse.getIndicateurFactory().getIndicateur("CHAF");

        final Indicateur n3 = ContexteBourse.getIndicateurFactory().getIndicateur("CAPI");

        final Indicateur n4 = ContexteBourse.getIndicateurFactory().getIndicateur("DTNT");

        try {
            final double valN2 = n2.evaluate(n, param);
            // A zero CHAF ends the test as false before CAPI and DTNT are read, and it leaves
            // ratio unchanged.
            if (valN2 == 0) {
                return false;
            }
            final double valN3 = n3.evaluate(n, param);
            final double valN4 = n4.evaluate(n, param);
            // Division comes before addition, so only DTNT is divided by CHAF. Example: CAPI 0.5,
            // DTNT 20, CHAF 100 gives 0.5 + 0.2 = 0.7, which is ≤ 1, so the result is true.
            // Equality also counts as true.
            ratio = valN3 + (valN4 / valN2);
            return (ratio <= seuil);
        } catch (final ArithmeticException ae) {
            return false;
        }
    }

    @Override
    public Number getNumber() {
        return ratio;
    }

    @Override
    public String getCode() {
        return "VECHAFinf";
    }

    @Override
    public String getFormula() {
        return "CAPI + DTNT/CA <= Seuil";
    }

    @Override
    public int getKind() {
        return 5;
    }

}
