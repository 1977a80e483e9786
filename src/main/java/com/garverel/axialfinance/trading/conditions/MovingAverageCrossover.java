/*
 * Detects the bar where a simple moving average of period Periode1 goes from at or below a second
 * average of period Periode2 to strictly above it. Each average is read at its own offset, n1 or
 * n2, and at the offset one step beyond. Both averages are built over the same tick price series
 * taken from the evaluation context.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class MovingAverageCrossover extends Condition {

    @Override
    public boolean evaluate(Parametres parametres) {
        int n1 = parametres.getInt("n1");
        int n2 = parametres.getInt("n2");
        int period1 = parametres.getInt("Periode1");
        int period2 = parametres.getInt("Periode2");
        
        //check if the first average crossed above the second.
        TickPriceSeries tickPrices = new TickPriceSeries(
            ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd);
        // Both averages are rebuilt on every call from the current tick access, so no state is
        // kept between evaluations.
        Series series1 = new SimpleMovingAverage(tickPrices, period1).setForward();
        Series series2 = new SimpleMovingAverage(tickPrices, period2).setForward();
        // Example with n1 = n2 = 0: averages of 9.8 and 10.0 at offset 1, then 10.1 and 10.0 at
        // offset 0, give true. Equal values at offset 1 still count as below, but equal values at
        // offset 0 give false.
        return series1.valueAt(n1 + 1) <= series2.valueAt(n2 + 1) && series1.valueAt(n1) > series2.valueAt(n2);
    }

    @Override
    public String getCode() {
        return "MM1cutupMM2";
    }

    @Override
    public String getFormula() {
        return "MMAR(n1, Periode1) ➚ MMAR(n2, Periode2)";
    }

    @Override
    public int getKind() {
        return 0;
    }

    /**
     * The defaults pair a 10-bar average with a 30-bar one, both at offset 0; each period has a
     * minimum of 1.
     */
    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n1", ParamType.INT);
        param1.setKey("n1");
        param1.setMinimum(0D);
        param1.setNumber(0D);
        Parameter param2 = new Parameter("Periode1", ParamType.INT);
        param2.setKey("Periode1");
        param2.setMinimum(1D);
        param2.setNumber(10D);
        Parameter param3 = new Parameter("n2", ParamType.INT);
        param3.setKey("n2");
        param3.setMinimum(0D);
        param3.setNumber(0D);
        Parameter param4 = new Parameter("Periode2", ParamType.INT);
        param4.setKey("Periode2");
        param4.setMinimum(1D);
        param4.setNumber(30D);
        return new Parameter[] {
            param1,
            param2,
            param3,
            param4
        };
    }
}
