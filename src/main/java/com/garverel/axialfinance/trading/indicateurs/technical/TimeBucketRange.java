/*
 * Rebuilds one bar covering the whole Periode-minute bucket of the day that holds the tick at
 * offset n, then returns the requested price of that bar. Starting from a copy of that tick, the
 * first loop walks toward the end of the series to the bucket's last tick, which gives the close.
 * The second loop walks back to the bucket's first tick, which gives the open and the date. Both
 * loops widen high and low over the ticks that share the bucket.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.Calendar;

/**
 * Merges the ticks lying in the same intraday bucket of "Periode" minutes into a single tick
 * and returns the requested price of that tick.
 */
public class TimeBucketRange extends BaseIndicator {

	public String getCode() {
		return "TKIN";
	}

	public int getType() {
		return 0;
	}

	public Parameter[] getArrayParams() {
		Parameter paramN = new Parameter("n", ParamType.INT);
		paramN.setKey("n");
		paramN.setMinimum(0);
		paramN.setNumber(0);

		Parameter paramP = new Parameter("Periode", ParamType.INT);
		paramP.setKey("Periode");
		paramP.setMinimum(1);
		paramP.setNumber(5);

		Parameter paramPrice = new Parameter("Prix", ParamType.PRIX);
		paramPrice.setKey("Prix");
		paramPrice.setValue(PriceField.CLOSE);

		return new Parameter[] { paramN, paramP, paramPrice };
	}

	public double evaluate(int noBougie, Parametres params) {
		
		Tick currentTick = tickAccess().tickFromEnd(params.getInt("n"));
		if (currentTick == null)
			return undefined(noBougie);

		int periode = params.getInt("Periode");
		
		
		// Uses the JVM default time zone, so bucket edges follow that zone's clock.
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(currentTick.getDate());
		
		int currentNbMin = currentCal.get(Calendar.DAY_OF_YEAR);
		// The bucket index is minutes since midnight divided by Periode using integer division.
		// For example, 10:37 with Periode 5 gives 637 / 5 = 127, the bucket from 10:35 to 10:39.
		currentNbMin = periodIndex(currentCal, periode);
		Tick newTick = new Tick();
		newTick.setDate(currentTick.getDate());
		newTick.setOpen(currentTick.getOpen());
		newTick.setHigh(currentTick.getHigh());
		newTick.setLow(currentTick.getLow());
		newTick.setClose(currentTick.getClose());
		int i = 0;
		
		// At most Periode+1 ticks are checked in each direction, so a bucket that holds more ticks
		// is cut short. At the end of the data, the last tick seen supplies the close.
		for (i = 0; i <= periode; i++) {
			Tick tick = tickAccess().tickFromEnd(params.getInt("n") - i);
			if (tick == null){
				Tick pastFuture = tickAccess().tickFromEnd(params.getInt("n") - i + 1);
				newTick.setClose(pastFuture.getClose());
				break; // au cas ou
			}
			else currentCal.setTime(tick.getDate());
			if (currentNbMin != periodIndex(currentCal, periode)) {
				Tick pastFuture = tickAccess().tickFromEnd(params.getInt("n") - i + 1);
				newTick.setClose(pastFuture.getClose());
				break;
			} else {
				newTick.setHigh(Math.max(newTick.getHigh(), tick.getHigh()));
				newTick.setLow(Math.min(newTick.getLow(), tick.getLow()));
			}
		}
		// Walking back, the first tick outside the bucket stops the loop, and the tick just after
		// it supplies the bar's open and date.
		for (i = 0; i <= periode; i++) {
			Tick tick = tickAccess().tickFromEnd(params.getInt("n") + i);
			if (tick == null){
				Tick pastFuture = tickAccess().tickFromEnd(params.getInt("n") + i - 1);
				newTick.setOpen(pastFuture.getOpen());
				newTick.setDate(pastFuture.getDate());
				break; // au cas ou
			}
			currentCal.setTime(tick.getDate());
			if (currentNbMin != periodIndex(currentCal, periode)) {
				Tick pastFuture = tickAccess().tickFromEnd(params.getInt("n") + i - 1);
				newTick.setOpen(pastFuture.getOpen());
				newTick.setDate(pastFuture.getDate());
				break;
			} else {
				newTick.setHigh(Math.max(newTick.getHigh(), tick.getHigh()));
				newTick.setLow(Math.min(newTick.getLow(), tick.getLow()));
			}
		}

		
		return newTick.getPrix(params.getInt("Prix"));
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat conf = new GraphIndicatorFormat();
		conf.setThickness(1);
		return conf;
	}

	private int periodIndex(Calendar cal, int periode) {
		return (int) Math.floor((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE))
						/ periode);
	}

	@Override
	public boolean isHotListUsable() {
		return false;
	}
}
