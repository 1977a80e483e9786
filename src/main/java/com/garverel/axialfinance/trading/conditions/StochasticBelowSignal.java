/*
 * True when the STOK indicator at offset n is at or below an integer-truncated threshold. The
 * indicator value is stored in a field so that getNumber can report it after evaluate. Periode and
 * PeriodeK are declared as parameters but are not read here. They travel inside param to the
 * indicator call.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

public class StochasticBelowSignal extends Condition {

    /**
     * Holds 0.0 until evaluate runs, then holds the last STOK value read.
     */
    private double sto;

    @Override
    public boolean evaluate(final Parametres param) {
        final int n = param.getInt("n");

        // Le seuil est tronque a sa partie entiere
        final double seuil = ((Double) param.get("Seuil")).intValue();

        sto = ContexteBourse.getIndicateurFactory().getIndicateur("STOK").evaluate(n, param);
        // Equality passes. With the default Seuil of 0, the test holds only when STOK is 0 or
        // negative.
        return (sto <= seuil);
    }

    @Override
    public Number getNumber() {
        return sto;
    }

    @Override
    public String getCode() {
        return "STOKinf";
    }

    @Override
    public String getFormula() {
        return "STO %K(n, Periode, PeriodeK) <= Seuil";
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
        paramPeriode.setNumber(10.0);
        final Parameter paramPeriodeK = new Parameter("PeriodeK", ParamType.INT);
        paramPeriodeK.setKey("PeriodeK");
        paramPeriodeK.setMinimum(1.0);
        paramPeriodeK.setNumber(3.0);
        final Parameter paramSeuil = new Parameter("Seuil", ParamType.DOUBLE);
        paramSeuil.setKey("Seuil");
        paramSeuil.setVisible(false);
        paramSeuil.setNumber(0.0);
        return new Parameter[] { paramN, paramPeriode, paramPeriodeK, paramSeuil };
    }

}
