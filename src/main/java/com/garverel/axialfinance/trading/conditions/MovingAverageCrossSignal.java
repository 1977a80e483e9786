/*
 * Compares two simple moving averages of the tick price series, one with period Periode1 read at
 * offset n1 and one with period Periode2 read at offset n2. It is true when the first is strictly
 * below the second. Both averages and the series under them are rebuilt on every evaluate call
 * from the current evaluation context's tick access.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class MovingAverageCrossSignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        // The offsets are read from keys "n1" and "n2" into q and nbj, so each average can be
        // sampled at its own session.
        final int q = param.getInt("n1");
        final int nbj = param.getInt("n2");
        final int per1 = param.getInt("Periode1");
        final int per2 = param.getInt("Periode2");

        // Moyennes mobiles sur Periode1 et Periode2
        final TickPriceSeries ticks = new TickPriceSeries(ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd);
        final Series indicator1 = new SimpleMovingAverage(ticks, per1).setForward();
        final Series indicator2 = new SimpleMovingAverage(ticks, per2).setForward();
        final double mma1 = indicator1.valueAt(q);
        final double mma2 = indicator2.valueAt(nbj);

        // Equal averages give false. Example: with the default periods 10 and 30 at offset 0,
        // averages of 101.2 and 103.5 give true.
        return (mma1 < mma2);
    }

    @Override
    public String getCode() {
        return "MM1infMM2";
    }

    @Override
    public String getFormula() {
        return "MMAR(n1, Periode1) < MMAR(n2, Periode2)";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        final Parameter paramN1 = new Parameter("n1", ParamType.INT);
        paramN1.setKey("n1");
        paramN1.setMinimum(0.0);
        paramN1.setNumber(0.0);
        final Parameter paramPeriode1 = new Parameter("Periode1", ParamType.INT);
        paramPeriode1.setKey("Periode1");
        paramPeriode1.setMinimum(1.0);
        paramPeriode1.setNumber(10.0);
        final Parameter paramN2 = new Parameter("n2", ParamType.INT);
        paramN2.setKey("n2");
        paramN2.setMinimum(0.0);
        paramN2.setNumber(0.0);
        final Parameter paramPeriode2 = new Parameter("Periode2", ParamType.INT);
        paramPeriode2.setKey("Periode2");
        paramPeriode2.setMinimum(1.0);
        // The defaults pair a 10-session average with a 30-session average, both at offset 0.
        paramPeriode2.setNumber(30.0);

        return new Parameter[] { paramN1, paramPeriode1, paramN2, paramPeriode2 };
    }

}
