/*
 * Detects the close crossing down through the LVLS support level at bar n. The level is read once
 * for bar n and compared with the closes of bar n and of the previous bar n+1. Inputs are "n" and
 * "Rang", and the level is passed the caller's full parameter set.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Signal de condition CLO(n) ➘ LVLS(n, Rang)
 */
public class CloCutDownSupport extends Condition {


    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");

        // Recupere les supports (pivot point).
        Indicateur indSUPP = ContexteBourse.getIndicateurFactory().getIndicateur("LVLS");
        double valeurN = indSUPP.evaluate(n, parametres);

        // parametres pour la barre precedente.
        Parametres parametres_n1 = new Parametres();
        parametres_n1.setInt("n", n+1);
        parametres_n1.setInt("Rang", parametres.getInt("Rang"));

        Indicateur indCLO= ContexteBourse.getIndicateurFactory().getIndicateur("CLO");

        double valeurN_C = indCLO.evaluate(n, parametres); // Le close
        double valeurN1_C = indCLO.evaluate(n+1, parametres_n1); // Le close precedent.

        // A level of 0 or below is taken as no support at this bar, and the result is then false.
        if (valeurN > 0) {  // il existe.
            // Crossing means the previous close was at or above the level and the current one is
            // strictly below, e.g. level 100, previous close 101, close 99 gives true; previous
            // close 99 gives false.
            return valeurN1_C >= valeurN && valeurN_C < valeurN;
        }

        return false;
    }

    @Override
    public String getCode() {
        return "CLOcutdownSUP";
    }

    @Override
    public String getFormula() {
        return "CLO(n) ➘ LVLS(n, Rang)";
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
                  
        Parameter param2 = new Parameter("Rang",ParamType.INT);
        param2.setKey("Rang");
        param2.setMinimum(1.0);
        param2.setNumber(1.0);
      
        return new Parameter[] {param1, param2};
    }
}
