/*
 * Detects RSI crossing up through "Seuil" at bar n, comparing the distance to the threshold at bar
 * n with the distance at bar n+1. The current value uses the caller's set, the previous one a new
 * set.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Signal de condition RSI(n, Periode) ➚ Seuil
 */
public class RsiCutUpSignal extends Condition {


    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");
        // "Seuil" must be held as a Double; another type or null makes this cast or unboxing
        // throw.
        double seuil = (Double)parametres.get("Seuil");

        Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur("RSI");
        double valeurN = indicateur.evaluate(n, parametres);
        double ecartN = valeurN - seuil;

        // Only "n" and "Periode" are copied into the previous bar's set.
        Parametres parametres_n1 = new Parametres();
        parametres_n1.setInt("n", n+1);
        parametres_n1.setInt("Periode", parametres.getInt("Periode"));
        double valeurN_1 = indicateur.evaluate(n+1, parametres_n1);
        double ecartN_1 = valeurN_1 - seuil;
        // Threshold 30, previous RSI 28, current 33 gives distances -2 and 3, so true. A previous
        // value of exactly 30 counts as below, and a current value of exactly 30 fails.
        return ecartN > 0 && ecartN_1 <= 0;
    }

    @Override
    public String getCode() {
        return "RSICutupSignal";
    }

    @Override
    public String getFormula() {
        return "RSI(n, Periode) ➚ Seuil";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);
        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1.0);
        param2.setNumber(10.0);
        Parameter param3 = new Parameter("Seuil", ParamType.DOUBLE);
        param3.setKey("Seuil");
        param3.setVisible(false);
        param3.setNumber(0.0);

        return new Parameter[] {param1, param2, param3};
    }
}
