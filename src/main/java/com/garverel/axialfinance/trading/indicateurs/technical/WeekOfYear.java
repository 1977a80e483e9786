/*
 * Returns the calendar week number of bar n's date, read in the time zone of the stock's current
 * schedule, or undefined when tick n is missing.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekOfYear extends BaseIndicator {

	@Override
	public String getCode() {
		return "WEEK";
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public Parameter[] getArrayParams() {

		List<Parameter> a = new ArrayList<Parameter>();
		Parameter p = new Parameter("n", ParamType.INT);
		p.setLabel("n");
		p.setMinValue(0.0);
		p.setDefaultValue(0.0);

		a.add(p);
		return a.toArray(new Parameter[] {});
	}
	@Override
	public double evaluate(int index, Parametres params) {
		Tick data = tickAccess().getTick(params.getInt("n"));
		if (data == null) {
			return this.undefined(index);
		}
		// use stock TZ
		Calendar cal = Calendar.getInstance(context().getStock().getCurrentSchedule().getTimeZone());
		// The week fields use the JVM default locale, since Calendar.getInstance is given only a
		// time zone, so the first day of the week and the rule for week 1 follow that locale;
		// early January can be week 1 or the last week of the prior year.
		cal.setTime(data.getDate());

		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Returns false, so the indicator reports that it cannot be used in a hot list.
	 */
	@Override
	public boolean isHotListUsable() {
		return false;
	}

	/**
	 * renvoi le format de dessin du graphe de l'indicateur.
	 */
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat f = new GraphIndicatorFormat();
		f.setThickness(1);
		return f;
	}

}
