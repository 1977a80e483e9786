/*
 * At offset n, takes the largest of several ratios, one for each lookback i from 1 to Periode − 1.
 * Each ratio is (high of bar n+i − low of bar n) divided by the average true range over i+1 bars
 * times sqrt(i+1). evaluate checks that bar n exists, then calls maxRwiLow. Any exception from a
 * missing bar or from the averaging becomes an undefined value with its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.commons.Tick;

public class RwiLowIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "RWIlow";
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
        p2.setNumber(10);

        return new Parameter[] { p1, p2 };
    }

    @Override
    public double evaluate(int cur, final Parametres pp) {
        //INPUT
        int n = pp.getInt("n");
        int period = pp.getInt("Periode");

        //CHECK INPUT
        Tick tick = tickAccess().getTick(n);
        if(tick==null) {
            return undefined(cur);
        }

        //VALUE
        double value;
        try {
            value = maxRwiLow(n, period);
        } catch (Exception e) {
            return undefinedWithCause(cur, e);
        }
        return value;
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    private double maxRwiLow(final int cur, final int periode) {
        // Starting at −Double.MAX_VALUE lets any finite ratio replace it; with Periode = 1 the
        // loop never runs and that start value is returned.
        double max=-Double.MAX_VALUE;
        double retval=0;
        Tick tickOfDay0=tickAccess().getTick(cur);

        for(int i=1;i<periode;i++) {
            Tick tickPeriode =tickAccess().getTick(cur+i);
            // Example: a high of 105 at n+3, a low of 100 at n and an average range of 2 over 4
            // bars give (105 − 100) / (2 × 2) = 1.25.
            retval=(tickPeriode.getHigh() - tickOfDay0.getLow())/(averageRange(cur, i+1) * Math.sqrt(i+1));

            if(retval>max)
            {
                max=retval;
            }
        }
        return max ;
    }

    private double averageRange(final int cur, final int period) {
        // A new TrueRange and SimpleMovingAverage are built on each call, so each loop step
        // recomputes its average from the ticks.
        Series trueRange = new TrueRange(tickAccess()::getTick).setForward();
        SimpleMovingAverage sma = new SimpleMovingAverage(trueRange,  period);
        return sma.setForward().valueAt(cur);
    }
}
