/*
 * Returns the open price from the context stock's current schedule, provided a tick exists n bars
 * back; the value itself does not depend on n.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Indicateur retournant le prix d'ouverture.
 */
public class OpenPriceIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "HOPEN";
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
        p1.setNumber(0);

        return new Parameter[]{p1};
    }

    @Override
    public double evaluate(int index, Parametres params) {
        int n = params.getInt("n");
        Tick cours = tickAccess().getTick(n);
        // The tick lookup only gates the result: a missing tick n gives undefined.
        if (cours == null) return undefined(index);
        // Any n that passes the check returns the same schedule value, with 2 passed unchanged to
        // getOpen.
        return context().getStock().getCurrentSchedule().getOpen(2);
    }

    @Override
    public boolean isHotListUsable() {
        // The indicator reports that it cannot be used in hot lists.
        return false;
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat gr = new GraphIndicatorFormat();
        gr.setThickness(1);
        return gr;
    }
}
