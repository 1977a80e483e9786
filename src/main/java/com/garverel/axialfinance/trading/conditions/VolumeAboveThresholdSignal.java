/*
 * True when the VOL indicator at offset n is at least the hidden Seuil parameter, which defaults
 * to 100. Example: a volume of 100 passes and a volume of 99 fails.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

public class VolumeAboveThresholdSignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        final int n = param.getInt("n");
        // Seuil is read as a double, so a fractional threshold such as 150.5 is compared as given,
        // with no truncation.
        final double seuil = param.getDouble("Seuil");

        final double vol = ContexteBourse.getIndicateurFactory().getIndicateur("VOL").evaluate(n, param);
        return vol >= seuil;
    }

    @Override
    public String getCode() {
        return "VOLSupSL";
    }

    @Override
    public String getFormula() {
        return "VOL(n) >= Seuil";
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
        final Parameter paramSeuil = new Parameter("Seuil", ParamType.DOUBLE);
        paramSeuil.setKey("Seuil");
        paramSeuil.setVisible(false);
        paramSeuil.setNumber(100.0);
        return new Parameter[] { paramN, paramSeuil };
    }

}
