/*
 * Chooses chart periodicities from a display duration: getAvailablePeriodicities returns the set
 * of periodicities offered under the current platform, and getPeriodicityFor returns one default
 * periodicity for a duration. The two methods share no state and can be called in any order. Both
 * compare durations by identity with ==.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;

public class PeriodicityResolver {
	/**
	 * The platform checks run in a fixed order, so a platform that passes several checks gets the
	 * set from the first one that matches. The duration is only looked at in the isDayByDay
	 * branch.
	 */
	public static Periodicite[] getAvailablePeriodicities(Duration duration) {
		if (PlatformInfo.isPremier())
			return Periodicite.PERIODES_DAILY;
		if (PlatformInfo.isExpert() || PlatformInfo.isMaestro() || PlatformInfo.isGlobal() || PlatformInfo.isCommodities())
			return Periodicite.PERIODES_ALL_WITH_TICK;
		if (PlatformInfo.isDayByDay()) {
			// Year-scale durations, from one to forty years, are offered only daily periodicities.
			// Any other duration, including null, gets PERIODES_ALL.
			if (duration == Duration.ONE_YEAR || duration == Duration.TWO_YEARS || duration == Duration.THREE_YEARS 
					|| duration == Duration.FOUR_YEARS || duration == Duration.FIVE_YEARS
					|| duration == Duration.TEN_YEARS || duration == Duration.FIFTEEN_YEARS || duration == Duration.TWENTY_YEARS
					|| duration == Duration.THIRTY_YEARS || duration == Duration.FORTY_YEARS)
				return Periodicite.PERIODES_DAILY;
			return Periodicite.PERIODES_ALL;
		}
		// Reached only when none of the earlier platform checks matched.
		if (PlatformInfo.isPlatform()) {
			return Periodicite.PERIODES_LIVETRADER;
		} else {
			return Periodicite.PERIODES_DAILY;
		}
	}
	
	/**
	 * Longer windows get coarser bars. Up to three days gives 2 minutes, four days and one week
	 * give 5 minutes, and two weeks gives 15 minutes. One month gives 4 hours, two months to five
	 * years give daily, ten to twenty years give weekly, and thirty and forty years give monthly.
	 * Any other value, including null, falls through to DAILY.
	 */
	public static Periodicite getPeriodicityFor(Duration duration) {
		if (duration == Duration.ONE_DAY)
			return Periodicite.DEUX_MINUTES;
		else if (duration == Duration.TWO_DAYS)
			return Periodicite.DEUX_MINUTES;
		else if (duration == Duration.THREE_DAYS)
			return Periodicite.DEUX_MINUTES;
		else if (duration == Duration.FOUR_DAYS)
			return Periodicite.CINQ_MINUTES;
		else if (duration == Duration.ONE_WEEK)
			return Periodicite.CINQ_MINUTES;
		else if (duration == Duration.TWO_WEEKS)
			return Periodicite.QUINZE_MINUTES;
		else if (duration == Duration.ONE_MONTH)
			return Periodicite.QUATRE_HEURES;
		else if (duration == Duration.TWO_MONTHS)
			return Periodicite.DAILY;
		else if (duration == Duration.THREE_MONTHS)
			return Periodicite.DAILY;
		else if (duration == Duration.SIX_MONTHS)
			return Periodicite.DAILY;
		else if (duration == Duration.NINE_MONTHS)
			return Periodicite.DAILY;
		else if (duration == Duration.ONE_YEAR)
			return Periodicite.DAILY;
		else if (duration == Duration.TWO_YEARS)
			return Periodicite.DAILY;
		else if (duration == Duration.THREE_YEARS)
			return Periodicite.DAILY;
		else if (duration == Duration.FOUR_YEARS)
			return Periodicite.DAILY;
		else if (duration == Duration.FIVE_YEARS)
			return Periodicite.DAILY;
		else if (duration == Duration.TEN_YEARS)
			return Periodicite.WEEKLY;
		else if (duration == Duration.FIFTEEN_YEARS)
			return Periodicite.WEEKLY;
		else if (duration == Duration.TWENTY_YEARS)
			return Periodicite.WEEKLY;
		else if (duration == Duration.THIRTY_YEARS)
			return Periodicite.MONTHLY;
		else if (duration == Duration.FORTY_YEARS)
			return Periodicite.MONTHLY;
		else
			return Periodicite.DAILY;
	}
}
