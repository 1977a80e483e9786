/*
 * Returns the closing price of the bar at offset n, which defaults to 0, read through tickAccess,
 * or undefined for cur when that bar is missing; it is drawn with a format of thickness 0.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Le Cours de Clôture
 */
public class CloseIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "CLO";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        // The declared minimum for n is 0 and its default is 0, which selects the bar at index 0.
        p1.setNumber(0);
        return new Parameter[] { p1 };
    }

    @Override
    public double evaluate(int cur, final Parametres pp) {
        int n = pp.getInt("n");
        Tick tick = tickAccess().getTick(n);
        // A null tick at offset n yields undefined for cur instead of a null dereference on
        // getClose.
        if(tick==null) {
            return undefined(cur);
        }
        return tick.getClose();
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format=new GraphIndicatorFormat();
        format.setThickness(0);
        return format;
    }

}
