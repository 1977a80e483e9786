/*
 * Compares two simple moving averages of the tick price series, each with its own period and its
 * own bar offset. The result is true when the first average is strictly above the second. Both
 * averages are built fresh on every call over the same series, which is read from the evaluation
 * context's tick access.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class MovingAverageCrossCondition extends Condition {

    @Override
    public boolean evaluate(Parametres params) {
        int n1 = params.getInt("n1");
        int n2 = params.getInt("n2");
        int periode1 = params.getInt("Periode1");
        int periode2 = params.getInt("Periode2");

        // The series reads ticks by offset from the end through tickFromEnd, so n1 and n2 count
        // back from the latest tick.
        TickPriceSeries tickPriceSeries = new TickPriceSeries(ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd);
        Series MM1 = new SimpleMovingAverage(tickPriceSeries, periode1).setForward();
        Series MM2 = new SimpleMovingAverage(tickPriceSeries, periode2).setForward();

        // With the defaults, the 10-period average at offset 0 is compared with the 30-period
        // average at offset 0. Equal averages return false, and the offsets may differ so that one
        // average can be taken on an earlier bar.
        return MM1.valueAt(n1) > MM2.valueAt(n2);
    }

    @Override
    public String getCode() {
        return "MM1supMM2";
    }

    @Override
    public String getFormula() {
        return "MMAR(n1, Periode1) > MMAR(n2, Periode2)";
    }

    @Override
    public int getKind() {
        return 0;
    }
    @Override
    public Parameter[] getParameters() {
        Parameter n1 = new Parameter("n1", ParamType.INT);
        n1.setKey("n1");
        n1.setMinimum(0);
        n1.setNumber((double) 0);
        Parameter periode1 = new Parameter("Periode1", ParamType.INT);
        periode1.setKey("Periode1");
        periode1.setMinimum(1);
        periode1.setNumber((double) 10);
        Parameter n2 = new Parameter("n2", ParamType.INT);
        n2.setKey("n2");
        n2.setMinimum(0);
        n2.setNumber((double) 0);
        Parameter periode2 = new Parameter("Periode2", ParamType.INT);
        periode2.setKey("Periode2");
        periode2.setMinimum(1);
        periode2.setNumber((double) 30);
        return new Parameter[] { n1, periode1, n2, periode2};
    }

}
