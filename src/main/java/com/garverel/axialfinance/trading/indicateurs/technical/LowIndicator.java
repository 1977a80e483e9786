/*
 * Reports the low price of one bar as the indicator value under the code "LOW". The integer
 * parameter "n" (minimum 0, default 0) picks the bar through tickAccess, and evaluate returns that
 * tick's low. A missing tick gives an undefined value instead. The graph format uses thickness 0.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class LowIndicator extends BaseIndicator {

    // Cette méthode renvoie le code de l'indicateur
    @Override
    public String getCode() {return "LOW";}

    // indique le type d'indicateur
    @Override
    public int getType() {return 0;}

    @Override
    public Parameter[] getArrayParams() {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        return new Parameter[]{n};
    }

    @Override
    public double evaluate(int n, Parametres paramsIn) {
        final int i = paramsIn.getInt("n");
        Tick tick = tickAccess().getTick(i);
        // A null tick gives undefined(n), which is keyed by the caller's n and not by the offset
        // i.
        if (tick == null)
            return undefined(n);
        return tick.getLow();
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format = new GraphIndicatorFormat();
        format.setThickness(0);
        return format;
    }
}
