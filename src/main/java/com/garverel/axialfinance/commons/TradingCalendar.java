package com.garverel.axialfinance.commons;

import com.garverel.quotes.repository.DateRange;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps, per segment id, a sorted array of UTC-midnight timestamps of trading days. It is built
 * lazily in shared static state.
 */
public class TradingCalendar
{
	private static Logger logger = Logger.getLogger(DateHelper.class.getName());
	private static Map<Integer, long[]> tradingDaysBySegment = new HashMap<>();
	
	/**
	 * The first stock seen for a segment decides the schedule used. Later stocks of the same
	 * segment get that cached array.
	 */
	private static long[] getTradingDays(Stock stock)
	{
		long[] tradingDays = tradingDaysBySegment.get(stock.getSegment().getId());
		if (tradingDays == null)
		{
			tradingDays = computeTradingDays(stock, new Date());
			tradingDaysBySegment.put(stock.getSegment().getId(), tradingDays);
		}
		return tradingDays;
	}
	
	public static List<Long> getTradingDaysBetween(Stock stock, Date startDate, Date endDate)
	{
		int indexStart = indexOfDay(stock, startDate);
		int indexEnd = indexOfDay(stock, endDate);
		
		List<Long> list = new ArrayList<>();
		// Both ends are floored and clamped by indexOfDay, so dates outside the array yield its
		// first or last day.
		for (int i=indexStart; i<=indexEnd; ++i)
		{
			list.add(getTradingDays(stock)[i]);
		}
		return list;
	}
	
	public static Date getFloorTradingDay(Stock stock, Date date)
	{
		int index = indexOfDay(stock, date);
		return new Date(getTradingDays(stock)[index]);
	}
	
	/**
	 * Jour de séance de rang donné (minuit UTC), ramené au premier ou au dernier jour connu
	 */
	public static Date getTradingDay(Stock stock, int index)
	{
		long[] tradingDays = getTradingDays(stock);
		return new Date(tradingDays[Math.max(0, Math.min(index, tradingDays.length - 1))]);
	}

	public static Date getNearestTradingDay(Stock stock, Date date)
	{
		// normalise la date au jour entier
		long normalizedTime = date.getTime() - (date.getTime() % 86400000L);

		long[] tradingDays = getTradingDays(stock);
		// When absent, binarySearch returns -(insertion point)-1. Taking the insertion point gives
		// the next trading day, clamped to the last one.
		int index = Arrays.binarySearch(tradingDays, normalizedTime);
		if (index < 0)
			index = Math.min(-index - 1, tradingDays.length - 1);

		return new Date(tradingDays[index]);
	}
	
	public static List<Date> getLastTradingDays(Stock stock, int rangeLength)
	{
		// Negative lengths become 0, which still returns today's floor trading day alone.
		rangeLength = Math.max(0, rangeLength); // prend au moins un jour

		int indexEnd = indexOfDay(stock, new Date());
		// Returns rangeLength+1 days ending at today's floor. For example, 5 gives 6 entries
		// unless the array start cuts it short.
		int indexStart = Math.max(0, indexEnd - rangeLength);
		
		List<Date> list = new ArrayList<>();
		for (int i=indexStart; i<=indexEnd; ++i)
		{
			list.add(new Date(getTradingDays(stock)[i]));
		}
		return list;
	}
	
	public static DateRange getRecentRange(Stock stock, int rangeLength)
	{
		List<Date> tradingDays = getLastTradingDays(stock, rangeLength);
		
		// The list is never empty because the loop always includes indexEnd.
		return new DateRange(tradingDays.get(0), tradingDays.get(tradingDays.size()-1));
	}
	
	public static boolean isTradingDay(Stock stock, Date date)
	{
		// Subtracting the remainder gives UTC midnight. For example, 259205000 ms becomes
		// 259200000.
		long normalizedTime = date.getTime() - (date.getTime() % 86400000L);
		long[] tradingDays = getTradingDays(stock);
		return Arrays.binarySearch(tradingDays, normalizedTime) >= 0;
	}
	
	public static boolean isDuringTradingHours(Stock stock, Date date)
	{
		if (!isTradingDay(stock, date))
			return false;
		
		long time = date.getTime();
		// Adding the zone offset makes the remainder the local time of day in ms, then in minutes.
		// For example, 14:30 local gives 870. Monday's open and close are used for every day.
		int timeOfDay = (int)((time + stock.getCurrentSchedule().getTimeZone().getOffset(time)) % 86400000L);
		timeOfDay /= 60000;
		return timeOfDay >= stock.getCurrentSchedule().getOpen(Calendar.MONDAY) &&
				timeOfDay <= stock.getCurrentSchedule().getClose(Calendar.MONDAY);
	}
	
	/** retourne true si le timecode est égal ou posterieur au temps d'ouverture de la seance
	 *  et qu'il s'agit d'un jour de session */
	public static boolean isAfterOpen(Stock stock, Date date)
	{
		if (!isTradingDay(stock, date))
			return false;
		
		long time = date.getTime();
		int timeOfDay = (int)((time + stock.getCurrentSchedule().getTimeZone().getOffset(time)) % 86400000L);
		timeOfDay /= 60000;
		return timeOfDay >= stock.getCurrentSchedule().getOpen(Calendar.MONDAY);
	}
	
	/** retourne true si le timecode est avant le temps d'ouverture de la seance
	 *  et qu'il s'agit d'un jour de session */
	public static boolean isBeforeOpen(Stock stock, Date date)
	{
		if (!isTradingDay(stock, date))
			return false;
		
		long time = date.getTime();
		int timeOfDay = (int)((time + stock.getCurrentSchedule().getTimeZone().getOffset(time)) % 86400000L);
		timeOfDay /= 60000;
		return timeOfDay < stock.getCurrentSchedule().getOpen(Calendar.MONDAY);
	}
	
	/** calcule l'index du jour de session correspondant à la date
	 * @param d la date à rechercher dans le tableau des jours de session
	 * @return l'index du jour de session, ou du jour de session précédent si la date n'en est pas un;
	 * 			0 si la date est avant le premier jour de session, le dernier index si elle est après le dernier
	 * */
	public static int indexOfDay(Stock stock, Date d)
	{
		// May replace the cached array, so the map is read only after this call.
		refreshTradingDays(stock, d);

		long[] tradingDays = tradingDaysBySegment.get(stock.getSegment().getId());
		long time = d.getTime();
		// normalise la date au jour entier
		time = time - (time % 86400000L);

		int min = 0;
		int max = tradingDays.length - 1;
		long minTime = tradingDays[0];
		long maxTime = tradingDays[tradingDays.length - 1];
		
		// Dates on or before the first day map to index 0, and dates on or after the last day map
		// to the last index.
		if(time <= minTime)
			return min;
		
		if(time >= maxTime)
			return max;
			
		int index = Arrays.binarySearch(tradingDays, time);
		// On a miss, -index-2 is the insertion point minus one, which is the previous trading day.
		if (index < 0)
			index = Math.max(0, -index - 2);

		return index;
	}
	private static int ceilingIndexOfDay(Stock stock, Date d)
	{
		refreshTradingDays(stock, d);

		long[] tradingDays = tradingDaysBySegment.get(stock.getSegment().getId());
		long time = d.getTime();
		// normalise la date au jour entier
		time = time - (time % 86400000L);

		int min = 0;
		int max = tradingDays.length - 1;
		long minTime = tradingDays[0];
		long maxTime = tradingDays[tradingDays.length - 1];
		
		if(time <= minTime)
			return min;
		
		if(time >= maxTime)
			return max;
			
		int index = Arrays.binarySearch(tradingDays, time);
		// On a miss, -index-1 is the insertion point, which is the next trading day.
		if (index < 0)
			index = Math.max(0, -index - 1);

		return index;
	}
	
	/** Obtenir le nombre de seances qui est séparée de la date de début à la date de fin (inclues)
	 * @return le nombre de session total compté entre ces deux date
	 */
	public static int countTradingDays(Stock stock, Date dateDebut, Date dateFin)
	{
		// Both dates are floored to trading days, so equal days give 1. A start on a non-trading
		// day counts from the previous session.
		return indexOfDay(stock, dateFin) - indexOfDay(stock, dateDebut) + 1;
	}

	/**
	 * Recule d'un certain nombre de jours de session à partir d'une date donnée
	 * @param cal calendrier sur lequel on part de departe puis la roule d'un nombre de seance en arriere '-numsessions'
	 * @param numSessions nombre de seance à soustraire
	 */
	public static void rollBackDays(Stock stock, Calendar cal, int numSessions)
	{
		Calendar dayCal = Calendar.getInstance(TimeZone.getTimeZone("UTC")); // la curseur pour le jour de session normalisé à minuit
		dayCal.setTime(cal.getTime());
		DateHelper.truncateToDay(dayCal);
		// The time of day is kept and added back, so the moved date has the same clock time.
		long timeOfDay = cal.getTime().getTime() - dayCal.getTime().getTime(); // l'heure du jour en ms

		int dayIndex = indexOfDay(stock, dayCal.getTime()); // l'index du jour de session courant
		// Clamped to the first session when stepping back past the array start.
		dayIndex = Math.max(0, dayIndex - numSessions); // prend au moins le premier jour de session
		dayIndex = Math.min(dayIndex, getTradingDays(stock).length - 1); // prend au plus le dernier jour de session
		
		long newTradingDay = getTradingDays(stock)[dayIndex];
		cal.setTime(new Date(newTradingDay + timeOfDay));
	}

	/**
	 * Recule d'un certain nombre de jours de session à partir d'une date donnée
	 * @param date la date de départ à modifier
	 * @param numSessions nombre de seance à soustraire
	 */
	public static void rollDateBack(Stock stock, Date date, int numSessions)
	{
		Calendar cal = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
		cal.setTime(date);
		rollBackDays(stock, cal, numSessions);
		date.setTime(cal.getTime().getTime());
	}

	/** 
	 * Jour de session précédant celui de la date donnée (ou le premier jour de session),
	 * en UTC ou décalé du fuseau horaire de la bourse
	 */
	public static Date getSessionOpen(Stock stock, Date date, boolean useUTC)
	{
		// Steps back one session from the given day's floor. Index 0 stays at 0.
		long timeOfDay = date.getTime() - (date.getTime() % 86400000L);
		int dayIndex = indexOfDay(stock, new Date(timeOfDay)); // l'index du jour de session courant
		dayIndex = dayIndex > 0 ? dayIndex - 1 : dayIndex; // l'index du jour de session précédent, s'il existe
		long newTradingDay = getTradingDays(stock)[dayIndex];
		
		if (useUTC)
			return new Date(newTradingDay);

		try
		{
			// Subtracts the exchange offset at that instant, so the result is local midnight
			// expressed in UTC.
			return new Date(newTradingDay - stock.getCurrentSchedule().getTimeZone().getOffset(newTradingDay));
		}
		catch (Exception excpt)
		{
			logger.log(Level.WARNING, "TimeZone indéfinie pour l'exchange " + stock.getExchange());
			return new Date(newTradingDay);
		}
	}
	/**
	 * Obtenir le jour de la prochaine seance à partir de la date courante
	 * @param current la date de comparaison au tableau des jours de seances pour voir la seance qui vient apres
	 * @return le jour de session suivant, au plus le dernier jour de session
	 */
	public static Date getNextTradingDay(Stock stock, Date current)
	{
		long time = current.getTime();
		long timeOfDay = time - (time % 86400000L); // la date sans l'heure du jour
		int dayIndex = indexOfDay(stock, new Date(timeOfDay)); // l'index du jour de session courant

		// Clamped, so the last computed day returns itself.
		dayIndex = Math.min(dayIndex + 1, getTradingDays(stock).length - 1); // l'index du jour de session suivant
		long newTradingDay = getTradingDays(stock)[dayIndex];
		return new Date(newTradingDay);
	}

	/** 
	 * Jour de session de la fermeture correspondante au @param date
	 */
	public static Date getRelatedCloseDate(Stock stock, Date date)
	{
		return getFloorTradingDay(stock, stock.getCurrentSchedule().getRelatedClose(date));
	}
	
	/**
	 * Avance d'un certain nombre de jours de session à partir d'une date donnée
	 * @param cal calendrier sur lequel on part de departe puis la roule d'un nombre de seance en avant
	 * @param numSessions nombre de seance à ajouter
	 */
	public static void rollForwardDays(Stock stock, Calendar cal, int numSessions)
	{
		Calendar dayCal = Calendar.getInstance(TimeZone.getTimeZone("UTC")); // la curseur pour le jour de session normalisé à minuit
		dayCal.setTime(cal.getTime());
		DateHelper.truncateToDay(dayCal);
		long timeOfDay = cal.getTime().getTime() - dayCal.getTime().getTime(); // l'heure du jour en ms

		int dayIndex = ceilingIndexOfDay(stock, dayCal.getTime()); // l'index du jour de session courant ou suivant
		dayIndex = Math.min(getTradingDays(stock).length - 1, dayIndex + numSessions); // prend au plus le dernier jour de session
		long newTradingDay = getTradingDays(stock)[dayIndex];
		cal.setTime(new Date(newTradingDay + timeOfDay));
	}
	
	/**
	 * Recalcule la liste des jours de cotation si la date dépasse d'au moins un jour le dernier jour calculé
	 */
	public static void refreshTradingDays(Stock stock, Date rangeEnd)
	{
		long[] tradingDays = getTradingDays(stock);
		long tradingDaysEnd = tradingDays[tradingDays.length-1];
		// Rebuilds only when the date is at least one day past the last computed day. The rebuild
		// always starts from today, not from rangeEnd.
		if (rangeEnd.getTime() - tradingDaysEnd >= 86400000L)
		{
			long[] newTradingDays = computeTradingDays(stock, new Date());
			tradingDaysBySegment.put(stock.getSegment().getId(), newTradingDays);
		}
	}
	
	/**
	 * Calcule la liste ordonnée des jours de cotation du 1er janvier d'il y a 30 ans jusqu'à un an après la date
	 */
	private static long[] computeTradingDays(Stock stock, Date rangeStart)
	{
		List<Long> tradingDays = new ArrayList<>();

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(rangeStart);
		DateHelper.truncateToDay(cal);
		// Moves to 1 January, then 30 years back.
		cal.set(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.add(Calendar.YEAR, -30); // début d'année - 30 ans
		MarketSchedule schedule = stock.getCurrentSchedule();

		// 31536000000 ms is 365 days after the start date.
		Date fin = new Date(rangeStart.getTime() + 31536000000L);
		do
		{
			// s'il est samedi ou dimanche, on passe au lundi suivant
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
				cal.add(Calendar.DAY_OF_YEAR, +2);
			else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				cal.add(Calendar.DAY_OF_YEAR, +1);
			// Holidays from the schedule take precedence over PublicHolidayCache, which is used
			// only when the schedule has none.
			if (schedule.getHolidays() != null)
			{
				if (!schedule.getHolidays().isHoliday(cal.getTime()))
					tradingDays.add(cal.getTime().getTime());
			}
			else
			{
				if (!PublicHolidayCache.isHoliday(stock, cal.getTime()))
					tradingDays.add(cal.getTime().getTime());
			}
			cal.add(Calendar.DAY_OF_YEAR, +1);
		} while (!cal.getTime().after(fin));

		long[] list = new long[tradingDays.size()];
		for (int i=0; i<tradingDays.size(); ++i)
			list[i] = tradingDays.get(i);
		
		return list;
	}
}
