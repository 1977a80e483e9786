/*
 * Averages the ratio (close − open) / close of each bar over Periode bars and returns that average
 * at offset n. It returns undefined when there is no bar at n. evaluate checks the tick, then
 * builds a SimpleMovingAverage over a lambda that reads each bar from tickAccess, and reads the
 * average at n. Any exception from that read becomes an undefined value with its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.commons.Tick;

/**
 *
 * ((closen 0-openn 0)/closen 0)
 * Moyenne Mobile du précédent
 */
public class BodyRatioIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "QSI";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Periode", ParamType.INT);
        p2.setKey("Periode");
        p2.setMinimum(1);
        // Periode is the window of the moving average, with a declared minimum of 1 and a default
        // of 10.
        p2.setNumber(10);

        return new Parameter[] { p1, p2 };
    }

    @Override
    public double evaluate(final int cur, final Parametres pp) {

        //INPUT
        int n = pp.getInt("n");
        int period = pp.getInt("Periode");

        //CHECK VALUE
        Tick tick = tickAccess().getTick(n);
        // Without a bar at offset n there is nothing to average, so the result is undefined for
        // cur.
        if(tick==null) {
            return undefined(cur);
        }

        //ALGO
        AbstractIndicator qsi = new SimpleMovingAverage(i -> {
            Tick bar = tickAccess().getTick(i);
            // Example: open 100 and close 102 give (102 − 100) / 102 ≈ 0.0196; a close of 0 makes
            // the ratio infinite or NaN under double arithmetic.
            return (bar.getClose() - bar.getOpen()) / bar.getClose();
        }, period).setForward();

        //RETURN VALUE
        double value;
        try {
            value = qsi.valueAt(n);
        } catch (Exception e) {
            return undefinedWithCause(n, e);
        }
        return value;
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
}
