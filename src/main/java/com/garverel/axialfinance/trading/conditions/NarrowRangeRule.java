/*
 * Tests whether the high-low range of bar n is no larger than the range of any of the following
 * Periode-1 bars. evaluate collects Periode ranges starting at offset n, using the HIGH and LOW
 * indicators. It then compares the first range against each of the others. getParameters declares
 * n and Periode, with a default of 7.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

import java.util.ArrayList;
import java.util.List;

/**
 *  Narrow range.
 */
public class NarrowRangeRule extends Condition {

    @Override
    public boolean evaluate(Parametres parametres) {

        final int n = parametres.getInt("n");
        final int period = parametres.getInt("Periode");
        final List<Double> dx = new ArrayList<>();
        final Indicateur hh = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");
        final Indicateur ll = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");

        // Offsets n to n+Periode-1 are read, each with a fresh parameter set holding that offset
        // as n plus the Periode value. Element 0 of dx is therefore bar n.
        for(int c = n ; c < n + period ; c++) {
            Parametres pa = new Parametres();
            pa.setInt("n", c);
            pa.setInt("Periode", 
                parametres.getInt("Periode"));
            dx.add(hh.evaluate(c, pa) - ll.evaluate(c, pa));
        }

        // Ties keep the result true, and a Periode of 1 skips the loop and returns true. Example:
        // ranges [1.0, 1.2, 0.9] fail because 1.0 > 0.9, while [0.8, 1.2, 0.9] pass.
        boolean narrow = true;
        for(int c = 1 ; c < period ; c++) {
            if(dx.get(0) > dx.get(c)) {
                narrow = false;
                break;
            }
        }
        return narrow;

    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0);
        param1.setNumber(0);

        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1);
        param2.setNumber(7);

        return new Parameter[]{param1, param2};
    }

    @Override
    public String getCode() {
        return "NRx";
    }

    @Override
    public String getFormula() {
        return "NR(n, Periode)";
    }

    @Override
    public int getKind() {
        return 0;
    }
}
