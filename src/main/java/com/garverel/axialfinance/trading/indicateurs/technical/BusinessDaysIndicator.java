/*
 * Counts the weekdays between tick 0 and an earlier tick whose index comes from another indicator.
 * evaluate asks the factory for the indicator coded DDSO, turns its value at bar i into a tick
 * index, fetches tick 0 and that tick, and passes their dates to countBusinessDays. If either tick
 * is missing the result is undefined. Holidays are not skipped, and both dates go through
 * DateHelper.startOfDay before counting.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.Calendar;
import java.util.Date;

public class BusinessDaysIndicator extends BaseIndicator
{
	public BusinessDaysIndicator()
	{
	}

	@Override
	public String getCode() 
	{
		return "DAOP";
	}

	@Override
	public int getType() 
	{
		return 0;
	}

	@Override
	public Parameter[] getArrayParams()
	{
		return new Parameter[0];
	}

	@Override
	public double evaluate(int i, Parametres param)
	{
		// The other indicator is evaluated with null parameters, and the cast truncates its double
		// result toward zero, so 12.9 becomes index 12.
		int finalIndex = (int)ContexteBourse.getIndicateurFactory().getIndicateur("DDSO").evaluate(i, null);
		
		
		Tick ti1 = tickAccess().getTick(0);
		Tick ti2 = tickAccess().getTick(finalIndex);

		if (ti1 != null && ti2 != null) 
			return countBusinessDays(ti2.getDate(),ti1.getDate());

		return undefined(i);
	}
	
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		GraphIndicatorFormat format = new GraphIndicatorFormat();
		format.setThickness(0);		
		return format;
	}

	// counts weekdays between the two dates, skipping Saturdays and Sundays
	private int countBusinessDays(Date ta, Date tb) 
	{
        // tb goes into cal0 and ta into cal1; evaluate passes the older tick's date as ta.
        // Whichever calendar is later becomes the end, and the other is stepped forward one day at
        // a time.
        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(DateHelper.startOfDay(tb));
        
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(DateHelper.startOfDay(ta));
        
        if ( cal0.after(cal1) )
        {
			// A weekend end date is pulled back to the Friday before, so the loop stops there; a
			// Sunday end moves back two days.
			if ( cal0.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY )
				cal0.add(Calendar.DAY_OF_YEAR, -1);
			else if ( cal0.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY )
				cal0.add(Calendar.DAY_OF_YEAR, -2);

			int days = 0;
	        // Each pass counts the weekday cal1 stands on and moves it forward one day, while a
	        // Saturday jumps two days and a Sunday one, uncounted. Example: Monday start and
	        // Friday end count Monday to Thursday, giving 4, because the end day itself is never
	        // counted.
	        while ( cal0.after(cal1) )
	        {
	        	if ( cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY )
	        		cal1.add(Calendar.DAY_OF_YEAR, 2);
				else if ( cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY )
					cal1.add(Calendar.DAY_OF_YEAR, 1);
				else
				{
		            days++;
		            cal1.add(Calendar.DAY_OF_YEAR, 1);
				}
	        }
	        
	        return days;
        }
        else if ( cal1.after(cal0) )
        {
			// Mirror of the branch above with cal1 as the end; the count is positive either way,
			// so it does not show which date came first.
			if (cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
				cal1.add(Calendar.DAY_OF_YEAR, -1);
			else if (cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				cal1.add(Calendar.DAY_OF_YEAR, -2);

			int days = 0;
	        while ( cal1.after(cal0) )
	        {
	        	if ( cal0.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY )
	        		cal0.add(Calendar.DAY_OF_YEAR, 2);
				else if ( cal0.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY )
					cal0.add(Calendar.DAY_OF_YEAR, 1);
				else
				{
		            days++;
		            cal0.add(Calendar.DAY_OF_YEAR, 1);
				}
	        }
	        
	        return days;
        }
        
        // Equal days, or a Saturday to Friday pair once the end is pulled back, give 0.
        return 0;
    }
	
	@Override
	public boolean isHotListUsable()
	{
		return false;
	}
}
