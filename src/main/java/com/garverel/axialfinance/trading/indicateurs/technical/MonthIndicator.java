/*
 * Gives the calendar month of the tick at offset n, read in the time zone of the stock's current
 * schedule, or the base class's undefined value when that tick is absent.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.Calendar;

public class MonthIndicator extends BaseIndicator
{
	public String getCode() {	return "MONTH";    }

	public int getType() {	return 0;   }

	public Parameter[] getArrayParams(){
		Parameter pn = new Parameter("n", ParamType.INT);  pn.setKey("n");pn.setMinimum(0);pn.setNumber(0);
		return new Parameter[]{pn};
	}


	public double evaluate(int indice,Parametres param) {
		int n		= param.getInt("n");
		Tick t=this.tickAccess().getTick(n);
		if (t==null) return undefined(indice);

		// The schedule's zone matters near month ends: a tick at 23:30 on the last day in one zone
		// can already fall in the next month in another.
		Calendar c=Calendar.getInstance(this.context().getStock().getCurrentSchedule().getTimeZone());
		c.setTime(t.getDate());
	
		// Calendar.MONTH is zero-based, so January yields 0.0 and December 11.0.
		return (double)c.get(Calendar.MONTH);
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat igs=new GraphIndicatorFormat();
		igs.setThickness(1);
		return igs;
	}
	
	public boolean isHotListUsable(){return false;}

}
