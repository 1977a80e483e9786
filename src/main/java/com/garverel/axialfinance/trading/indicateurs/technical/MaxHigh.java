/*
 * Returns the highest high over Periode ticks, read at offset n from a MaxOverWindow series built
 * over the high prices that tickAccess supplies. Unlike several sibling indicators, evaluate
 * neither checks for a missing tick nor catches exceptions, so what a gap yields depends on the
 * series classes.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.MaxOverWindow;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

/**
 * Maximum des cours des N dernieres periodes(bougies ou ticks).
 */
public class MaxHigh extends BaseIndicator {

    /** {@inheritDoc} */
    @Override
    public String getCode() {
        return "MAXH";
    }

    /** {@inheritDoc} */
    @Override
    public int getType() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public Parameter[] getArrayParams() {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        Parameter per = new Parameter("Periode", ParamType.INT);
        per.setKey("Periode");
        per.setMinimum(1);
        per.setNumber(10);
        return new Parameter[] { n, per };
    }

    /** {@inheritDoc} */
    @Override
    public double evaluate(int i, Parametres prm) {
        int n = prm.getInt("n");
        int period = prm.getInt("Periode");

        // The series is rebuilt on every call from the method reference tickAccess()::getTick, so
        // no series state carries over between evaluations; period is the window length.
        Series max = new MaxOverWindow(new TickPriceSeries(tickAccess()::getTick, PriceField.HIGH.getIndex()), period).setForward();

        return max.valueAt(n);
    }

    /** {@inheritDoc} */
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat graph = new GraphIndicatorFormat();
        graph.setThickness(0);
        return graph;
    }

}
