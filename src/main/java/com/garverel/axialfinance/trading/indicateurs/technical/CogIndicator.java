/*
 * Computes a centre-of-gravity value over a window of Periode ticks that starts at offset n, using
 * the price field chosen by Prix. evaluate reads the three parameters and hands them to
 * computeCog. A missing tick or any other exception inside the computation becomes an undefined
 * result through the base class.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Computes the COG indicator: weighted position of the prices over the period.
 */
public class CogIndicator extends BaseIndicator {

    public CogIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "COG";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);

        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1.0);
        param2.setNumber(10.0);

        Parameter param3 = new Parameter("Prix", ParamType.PRIX);
        param3.setKey("Prix");
        param3.setValue(PriceField.CLOSE); 

        return new Parameter[] { param1, param2, param3 };
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        int n = params.getInt("n");
        int periode = params.getInt("Periode");
        int prix = params.getInt("Prix");
        try {
            // Arguments are positional, so computeCog receives the offset as idx and the period as
            // n.
            return computeCog(n, periode, prix);
        } catch (Exception e) {
            return undefinedWithCause(idx, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    private double computeCog(int idx, int n, int prix) {
        double somme1 = 0.0;
        double somme2 = 0.0;
        // The tick at offset i weighs i + 1. A missing tick throws, and evaluate catches that
        // exception.
        for (int i = n - 1; i >= 0; i--) {
            Tick tick = tickAccess().getTick(idx + i);
            if (tick == null) {
                throw new ArithmeticException("Pas de valeur pour " + context().getStock() + " (" + i + ") " + context().getDate());
            }

            somme1 += (i + 1) * tick.getPrix(prix);
            somme2 += tick.getPrix(prix);
        }

        // Flat prices give 0: with period 3 and every price at 10, somme1 is 60 and somme2 is 30,
        // so (4 / 2 - 60 / 30) / 2 is 0.
        return ((n + 1) / 2.0 - somme1 / somme2) / (n - 1);
    }
}
