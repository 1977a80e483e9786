/*
 * Tests a net-result margin, 100 × RNET / CHAF at offset n, against the hidden threshold
 * "Seuil(%)", which defaults to 8. The computed percentage is stored in a field and returned by
 * getNumber, so that value belongs to the last evaluate call that reached the division.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

public class NetRevenueRatioSignal extends Condition {

    /**
     * Holds 0.0 before the first computation and keeps its previous value when CHAF is zero.
     */
    private double ratio;

    @Override
    public Parameter[] getParameters() {
        final Parameter paramN = new Parameter("n", ParamType.INT);
        paramN.setKey("n");
        paramN.setMinimum(0.0);
        paramN.setNumber(0.0);
        final Parameter paramSeuil = new Parameter("Seuil(%)", ParamType.DOUBLE);
        paramSeuil.setKey("Seuil(%)");
        paramSeuil.setVisible(false);
        paramSeuil.setNumber(8.0);
        return new Parameter[] { paramN, paramSeuil };
    }

    @Override
    public boolean evaluate(final Parametres param) {
        final int n = param.getInt("n");
        // Le seuil est donne en %, le ratio est donc multiplie par 100
        final double seuil = param.getDouble("Seuil(%)");

        final Indicateur n1 = ContexteBourse.getIndicateurFactory().getIndicateur("RNET");

        final Indicateur n2 = ContexteBourse.getIndicateurFactory().getIndicateur("CHAF");

        try {
            final double valN1 = n1.evaluate(n, param);
            final double valN2 = n2.evaluate(n, param);
            // Both indicators are already read at this point. A zero CHAF returns false before the
            // division and leaves ratio untouched.
            if (valN2 == 0) {
                return false;
            }
            // Example: RNET 12 and CHAF 100 give 100 × 0.12 = 12, which is ≥ 8, so the result is
            // true. RNET 5 gives 5, so the result is false.
            ratio = 100 * (valN1 / valN2);
            return (ratio >= seuil);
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
        return "RNETCAsup";
    }

    @Override
    public String getFormula() {
        return "Res.Net/CA >= Seuil(%)";
    }

    @Override
    public int getKind() {
        return 5;
    }

}
