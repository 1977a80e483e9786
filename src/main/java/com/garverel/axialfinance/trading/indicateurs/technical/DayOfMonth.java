/*
 * Returns the day of the month, from 1 to 31, of the tick n bars back from the end, read through a
 * Calendar set to the time zone of the current stock's schedule.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.Calendar;

/**
 * Day of the month of the tick, in the time zone of the stock's schedule.
 */
public class DayOfMonth extends BaseIndicator {

	public String getCode() {
		return "DAYM";
	}

	public int getType() {
		return 0;
	}

	public Parameter[] getArrayParams() {
		Parameter paramN = new Parameter("n", ParamType.INT);
		paramN.setKey("n");
		paramN.setMinimum(0);
		paramN.setNumber(0);
		return new Parameter[] { paramN };
	}

	public double evaluate(int noBougie, Parametres params) {
		Tick tick = tickAccess().tickFromEnd(params.getInt("n"));
		if (tick == null)
			return undefined(noBougie);
		// The time zone matters near midnight: a tick at 23:30 UTC on the 4th falls on the 5th in
		// a zone one hour or more ahead of UTC. Results therefore follow the stock's schedule and
		// not the JVM default.
		Calendar c = Calendar.getInstance(context().getStock().getCurrentSchedule().getTimeZone());
		c.setTime(tick.getDate());
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat conf = new GraphIndicatorFormat();
		conf.setThickness(1);
		return conf;
	}

    public boolean isHotListUsable() {
        return false;
    }

}
