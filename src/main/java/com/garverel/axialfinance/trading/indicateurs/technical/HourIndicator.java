/*
 * Exposes a time-of-day value for the tick at offset n as a chart indicator. evaluate passes the
 * tick's date, with the stock's current schedule time zone, to DateHelper.minuteOfDayIn. When the
 * tick is absent it returns the base class's undefined value.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class HourIndicator extends BaseIndicator
{
	public String getCode() {	return "HOUR";    }

	public int getType() {	return 0;   }

	public Parameter[] getArrayParams(){
		Parameter pn = new Parameter("n", ParamType.INT);  pn.setKey("n");pn.setMinimum(0);pn.setNumber(0);
		return new Parameter[]{pn};
	}


	public double evaluate(int indice,Parametres param) {
		int n		= param.getInt("n");
		Tick t=this.tickAccess().getTick(n);
		// An offset past the available data yields no tick, so the bar is marked undefined and no
		// date is read.
		if (t==null) return undefined(indice);
		return DateHelper.minuteOfDayIn(t.getDate(),this.context().getStock().getCurrentSchedule().getTimeZone());
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat igs=new GraphIndicatorFormat();
		igs.setThickness(1);
		return igs;
	}

	public boolean isHotListUsable(){return false;}
}
