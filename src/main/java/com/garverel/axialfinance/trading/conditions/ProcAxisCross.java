/*
 * Detects the PROC indicator crossing upward through zero by comparing its value at offset n with
 * its value at offset n + 1.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

public class ProcAxisCross extends Condition {

    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");
        Indicateur indicateur = ContexteBourse.getIndicateurFactory().getIndicateur("PROC");
        //just evaluate the function at the point n...
        double value = indicateur.evaluate(n, parametres);
        // The n + 1 reading uses a fresh set holding only n + 1 and the caller's Periode, so both
        // readings share the same period and no other caller keys are passed.
        Parametres params = new Parametres();
        params.setInt("n", n + 1);
        params.setInt("Periode", parametres.getInt("Periode"));
        double value2 = indicateur.evaluate(n + 1, params);
        // Zero at n + 1 counts as below: -0.4 then 0.2 matches, and 0 then 0.2 matches, but 0.1
        // then 0.2 does not.
        return (value2 <= 0 && value > 0);
    }

    @Override
    public String getCode() {
        return "PROCcutupAxis";
    }

    @Override
    public String getFormula() {
        // The axis label is localized, so the formula text depends on the current language.
        return "PROC(n, Periode) ➚ " + Messages.getLocalizedString("lib.axis.zero");
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0D);
        param1.setNumber(0D);
        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1D);
        param2.setNumber(10D);
        return new Parameter[] {
            param1, param2
        };
    }
}
