/*
 * For the bar at offset n, returns the value DateHelper.secondOfDayIn gives for its date in the
 * time zone of the context stock's current schedule, or undefined when the bar is missing. It is
 * not usable in hot lists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class TickTimeIndicator  extends BaseIndicator {

    @Override
    public String getCode() {
        return "HRSEC";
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
        return new Parameter[] { p1 };
    }

    @Override
    public double evaluate(int cur, final Parametres pp) {
        int n = pp.getInt("n");
        Tick tick = tickAccess().getTick(n);
        if(tick==null) {
            return undefined(cur);
        }
        // Passing the schedule's time zone makes the same instant read in that market's local time
        // of day rather than in the JVM's default zone.
        return DateHelper.secondOfDayIn(tick.getDate(), context().getStock().getCurrentSchedule().getTimeZone());
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format=new GraphIndicatorFormat();
        format.setThickness(1);
        return format;
    }

    @Override
    public boolean isHotListUsable() {
        return false;
    }
}
