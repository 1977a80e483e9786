package com.garverel.axialfinance.commons;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the contents of the public-holidays.json file and stores the data in a hash map.
 */
class HolidayParser {

	private final Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Parses an array of JSON-encoded holidays into a hash map.
	 * 
	 * @param holidays JSON-formatted string
	 * @return a hash map containing holiday data for applicable segments and exclusions
	 */
	public Map<String, Set<Date>> parseHolidays(String holidays) {
		Map<String, Set<Date>> holidayMap;
		List<Map<String, Object>> holidayList;
		
		holidayMap = new HashMap<String, Set<Date>>();
		// Gson decodes the JSON objects as maps and numbers as Double, which is why each value is
		// read through Number.
		holidayList = new Gson().fromJson(holidays, ArrayList.class);
		
		for (Map<String, Object> holiday : holidayList) {
			List<Number> exchanges = (List<Number>) holiday.get("exc");
			List<Number> segments = (List<Number>) holiday.get("seg");
			Set<Date> dates = parseDates((ArrayList<String>) holiday.get("dates"));
			
			// on enregistre les dates par bourse
			if (exchanges != null) {
				for (Number n : exchanges) {
					// Entries use the key "E" plus the exchange number or "S" plus the segment
					// number; when a key appears again, the later dates replace the earlier set
					// instead of being merged.
					holidayMap.put("E" + n.intValue(), dates);
				}
			}
			// on enregistre les dates par segment
			if (segments != null) {
				for (Number n : segments) {
					holidayMap.put("S" + n.intValue(), dates);
				}
			}
		}
		
		return holidayMap;
	}
	
	/**
	 * Parses a collection of date strings in the yyyy-MM-dd format.
	 *
	 * @param dates a collection of date strings
	 * @return a set of {Date} objects representing the day, in UTC, without any hour, minute, second or millisecond
	 */
	private Set<Date> parseDates(List<String> dates) {
		Iterator<String> datesIterator;
		Set<Date> dateSet;
		
		dateSet = new TreeSet<Date>();
			
		datesIterator = dates.iterator();
		while (datesIterator.hasNext()) {
			String date = datesIterator.next();
			try {
				// A date that fails to parse is logged and skipped, so the others in the list are
				// still kept.
				dateSet.add(parseDate(date));
			} catch (ParseException ex) {
				logger.log(Level.WARNING, "Impossible de parser la date du fichier public-holidays.json : " + date,
						ex);
			}
		}
		
		return dateSet;
	}
	
	/**
	 * Parses a date string in the yyyy-MM-dd format.
	 *
	 * @param date the date string
	 * @return a date representing the day, in UTC, without any hour, minute, second or millisecond
	 */
	private Date parseDate(String date) throws ParseException {
		TimeZone tz;
		DateFormat format;
		Calendar calendar;
		
		tz = TimeZone.getTimeZone("UTC");
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; with
		// UTC, "2020-05-01" gives midnight UTC.
		format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(tz);
		
		calendar = Calendar.getInstance(tz);
		calendar.setTime(format.parse(date));
		DateHelper.truncateToDay(calendar);
		
		return calendar.getTime();
	}
}
