/*
 * Computes historical volatility: the unbiased standard deviation of one-step log returns of the
 * close over Periode values, scaled by the square root of a number of trading days picked by
 * histo. evaluate returns undefined when the tick at n is missing. Any failure while the deviation
 * is read, such as a missing neighbouring tick, becomes an undefined result.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.UnbiasedStdDev;

/**
 * Computes the historical volatility.
 */
public class HivIndicator extends BaseIndicator {

    public HivIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "HIV";
    }

    @Override
    public int getType() {
        return 3;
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
        // Values are looked up by key, so evaluate reads this one as histo even though its name is
        // param2.
        Parameter param3 = new Parameter("param2", ParamType.INT);
        param3.setKey("histo");
        param3.setMinimum(0.0);
        param3.setNumber(5.0);
        return new Parameter[] { param1, param2, param3 };
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        int _n = params.getInt("n");
        int _periode = params.getInt("Periode");
        int histo = params.getInt("histo");
        Tick tick = tickAccess().getTick(_n);
        if (tick == null) {
            return undefined(idx);
        }
        // Logarithmic returns of the close prices
        Series logRet = i -> {
            Tick ti0 = tickAccess().getTick(i);
            Tick ti1 = tickAccess().getTick(i + 1);
            // This is the ratio of the close at i to the close at i + 1. A null tick at either
            // index throws inside valueAt.
            return Math.log(ti0.getClose() / ti1.getClose());
        };
        Series is = new UnbiasedStdDev(logRet, _periode).setForward();
        // With the default histo of 5 the factor is the square root of 252, about 15.87.
        double a = Math.sqrt(getTradingDays(histo));
        try {
            return a * is.valueAt(_n);
        } catch (Exception e) {
            return undefinedWithCause(idx, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    // Number of trading days used to scale the deviation
    private int getTradingDays(int histo) {
        switch (histo) {
        case 0:
            return 1;
        case 1:
            return 5;
        case 2:
            return 21;
        case 3:
            return 63;
        case 4:
            return 126;
        case 5:
            return 252;
        // Any histo above 5 or below 0 also gives 252.
        default:
            return 252;
        }
    }

}
