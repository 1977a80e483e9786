package com.garverel.quotes.provider.abcbourse;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p><b>Système :</b> Conversion entre dates et offsets de séance intraday ABCBourse.</p>
 * 
 * <p>L'offset 0 correspond à la séance du jour (non terminée). Pour les autres, les offsets correspondent aux 
 * dates d'ouverture effectives du marché.</p>
 * 
 */
class ABCBourseOffsets {
	
	/**
	 * Offset 0 maps to the latest session, a weekday, at midnight Paris time; each further offset
	 * steps back one weekday, so Monday jumps three days to Friday. Holidays are not skipped.
	 */
	public static Date toDate(long time, int offset) {
		
		// Ramener la date à la dernière séance (week-end ou avant 8h30 -> séance précédente)
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
		calendar.setTimeInMillis(time);
		int minutes = calendar.get(Calendar.MINUTE) + 60 * calendar.get(Calendar.HOUR_OF_DAY);
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			calendar.add(Calendar.DAY_OF_YEAR, -1);
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			calendar.add(Calendar.DAY_OF_YEAR, -2);
		} else if (minutes < 510) { // 510 = 8h30
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				calendar.add(Calendar.DAY_OF_YEAR, -3);
			} else {
				calendar.add(Calendar.DAY_OF_YEAR, -1);
			}
		}
		// Only the time of day is reset; the day found above is kept.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		
		for (int i = 0; i < offset; i++) {
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				calendar.add(Calendar.DAY_OF_YEAR, -3);
				break;
			default:
				calendar.add(Calendar.DAY_OF_YEAR, -1);
			}
		}
		return calendar.getTime();
	}

	/**
	 * Counts weekdays from date through the latest session in UTC, both included, so date equal to
	 * the latest session gives 1 rather than 0.
	 */
	public static int toOffset(long time, Date date) {

		// Nombre de jours d'ouverture entre la date et la dernière séance
		Calendar debut = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		debut.setTime(date);
		Calendar fin = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		fin.setTime(toDate(time, 0));
		fin.set(Calendar.HOUR_OF_DAY, 0);
		return countOpenDays(debut, fin);
	}

	private static int countOpenDays(Calendar calDebut, Calendar calFin) {

		// Whole UTC days between the two instants plus one, so both ends count; for example Monday
		// to the Friday of the same week gives 5.
		int nbDays =  (int)((calFin.getTime().getTime()/86400000) 
                - (calDebut.getTime().getTime()/86400000) ) + 1;

		if (nbDays <= 0) return 0;

		// Weekdays from the start day up to its Friday, counting the start day: Monday (2) gives
		// 5.
		int ecartDebut = 6 - calDebut.get(Calendar.DAY_OF_WEEK) + 1;
		// Weekdays from Monday up to the end day, counting the end day: Friday (6) gives 5.
		int ecartFin = calFin.get(Calendar.DAY_OF_WEEK) - 2 + 1;
		// Negative when both dates fall in the same week, and the raw day count is then returned
		// instead.
		int nbFullWeeks = (nbDays - ecartDebut - ecartFin - 2) / 7;

		if (nbFullWeeks < 0 )
			return nbDays; // moins d'une semaine dans la période...
		else	
			return nbFullWeeks * 5 + ecartDebut + ecartFin;
	}
	
}
