/*
 * Returns the weekday of the bar at offset n in the time zone of the context stock's current
 * schedule, numbered 1 for Monday through 7 for Sunday, or undefined when the bar is missing.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.Calendar;

/**
 * Jour de la semaine.
 * 1=Monday, ..., 6=Saturday, 7=Sunday
 */
public class WeekdayIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "DAYW";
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
        // The schedule's time zone decides the calendar day, so a tick near midnight takes that
        // market's weekday.
        Calendar cal = Calendar.getInstance(context().getStock().getCurrentSchedule().getTimeZone());
        cal.setTime(tick.getDate());
        // Calendar numbers Sunday 1 and Saturday 7, so Sunday is moved to 7 and the other days
        // shift down by one: Monday 2 becomes 1 and Saturday 7 becomes 6.
        if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) {
            return 7;
        }
        return cal.get(Calendar.DAY_OF_WEEK)-1;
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
