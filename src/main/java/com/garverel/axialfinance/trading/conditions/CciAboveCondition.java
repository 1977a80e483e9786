/*
 * Evaluates whether the CCI indicator from the shared indicator factory reaches a threshold at bar
 * offset n. It keeps the computed value so that getNumber can report it after evaluate has run.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Cette condition est vraie si le CCI (n, Periode) est supérieur ou égal au seuil
 * (par défaut à 0).
 */
public class CciAboveCondition extends Condition {
    /**
     * Holds the CCI from the most recent evaluate call. getNumber returns it, so it reads 0 until
     * evaluate has run once.
     */
    private double _cci;

    @Override
    public boolean evaluate(Parametres params) {
        int n = params.getInt("n");
        // The threshold is cast from the raw parameter object, so it must be stored as a Double.
        // The hidden Seuil parameter defaults to 0.0.
        double seuil = (Double) params.get("Seuil");
        Indicateur CCI = ContexteBourse.getIndicateurFactory().getIndicateur("CCI");
        // The caller's params, Periode included, are handed unchanged to the indicator along with
        // the offset n.
        _cci = CCI.evaluate(n, params);

        return _cci >= seuil;
    }

    @Override
    public Number getNumber() {
        return _cci;
    }

    @Override
    public String getCode() {
        return "CCISup";
    }

    @Override
    public String getFormula() {
        return "CCI(n, Periode) >= Seuil";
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
        periode.setNumber((double) 10);
        Parameter seuil = new Parameter("Seuil", ParamType.DOUBLE);
        seuil.setKey("Seuil");
        seuil.setVisible(false);
        seuil.setNumber(0.0);
        return new Parameter[] { n, periode, seuil};
    }

}
