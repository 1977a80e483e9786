/*
 * Returns the calendar year of the tick at offset n, read in the time zone of the current schedule
 * of the context's stock; a missing tick gives undefined. It is kept off the hot list and drawn
 * with thickness 1.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;

public class YearIndicator extends BaseIndicator
{
	public YearIndicator()
	{
	}
	
	@Override
	public String getCode() 
	{
		return "YEAR";
	}
	@Override
	public int getType()
	{
		return 0;
	}
	@Override
	public Parameter[] getArrayParams() 
	{	
		Parameter[] array = new Parameter[1];
		Parameter p;

		p = new Parameter("n", ParamType.INT);
		p.setKey("n");
		p.setMinimum(0);
		p.setNumber(0);
		array[0] = p;

		return array;
	}
	@Override
	public double evaluate(int i, Parametres param)
	{
		int n = param.getInt("n");
		Tick t = tickAccess().getTick(n);
		if ( t == null )
			return undefined(i);

		Stock s = context().getStock();
		// The stock's time zone matters near midnight on 31 December, because the same instant can
		// fall in different years in different zones.
		Calendar cal = Calendar.getInstance(s.getCurrentSchedule().getTimeZone());
		cal.setTime(t.getDate());

		return cal.get(Calendar.YEAR);
	}
	@Override
	public boolean isHotListUsable()
	{
		return false;
	}
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		GraphIndicatorFormat format = new GraphIndicatorFormat();
		format.setThickness(1);
		return format;
	}
}
