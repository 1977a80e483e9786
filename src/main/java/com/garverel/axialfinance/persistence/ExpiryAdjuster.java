/*
 * Shifts the prices of a futures tick series so that they line up with one contract's time.
 * applyExpiry chooses one of two paths from the mnemo. Most instruments get a single shift value
 * from CommodityCache. Mnemos ending in "!" get a per-tick shift that depends on the expiry each
 * tick falls before. That second path builds a list of expiry dates for the base mnemo from an
 * ExpirationRule and a table of expiry months. It then works out how many expiries separate the
 * contract from the last tick and applies that distance to every tick. Source ticks are never
 * modified; shifted copies are returned.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.CommodityCache;
import com.garverel.commons.Tick;
import com.garverel.expiration.ExpirationRule;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.apache.commons.configuration.Configuration;

public class ExpiryAdjuster {
/**
 * Read by getExpiryDates, keyed by the base mnemo without the "!".
 */
Map<String, List<Date>> expiryCache = new HashMap<String, List<Date>>();
private Logger logger = Logger.getLogger(getClass().getName());
private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

/**
 * Ajuste la valeur / l'expiration des ticks pour rendre la serie attachee au temps d'un contrat.
 * <ul>
 * <li>Pour les futures financiers, on decale les ticks de la valeur associee a l'instrument.</li>
 * <li>Pour les futures de commodities, on va ajuster la valeur du tick "single price" pour le convertir en
 * continuous front month price.</li>
 * </ul>
 */
public List<Tick> applyExpiry(Stock srcInstrument, List<Tick> srcTicks) {
	// An empty series, or an instrument without an expiry date, is returned as is, as the same
	// list object.
	if (srcTicks.isEmpty() || srcInstrument.getDateExpiration() == null) {
		return srcTicks;
	}

	if (srcInstrument.getMnemo().endsWith("!")) {
		// future de commmodity
		return applyCommodityExpiry(srcInstrument, srcTicks);
	} else {
		// future financier classique
		return applyScale(srcInstrument, srcTicks);
	}
}

/**
 * Decale les ticks de la valeur associee a l'instrument.
 */
private List<Tick> applyScale(Stock srcInstrument, List<Tick> srcTicks) {
	List<Tick> ticks = new ArrayList<Tick>();
	double value = CommodityCache.getInstance().getValue(srcInstrument);
	for (Tick t : srcTicks) {
		ticks.add(shiftTick(t, value));
	}
	return ticks;
}

private List<Tick> applyCommodityExpiry(Stock srcInstrument, List<Tick> srcTicks) {
	// A missing base value in the configuration defaults to 0.0, which makes every shift zero.
	double baseCommoValue = configuration.getDouble("july.base.commo.value", 0.0);
	List<Date> expiryDates = getExpiryDates(srcInstrument.getMnemo().replace("!", ""));
	// On applique un ofset pour prendre le front-month
	Tick lastTick = srcTicks.get(srcTicks.size() - 1);
	// Example: with expiries Jan, Mar, May, Nov at indices 0 to 3, a May contract (index 2) and a
	// last tick between Jan and Mar (index 0), the offset is 2.
	int offset = expirationOffset(expiryDates, srcInstrument.getDateExpiration(), lastTick.getDate());
	List<Tick> ticks = new ArrayList<Tick>();
	for (Tick t : srcTicks) {
		// Ticks with no expiry at that rank are dropped, so the result can be shorter than
		// srcTicks.
		Date expiryDate = findExpiryAtRank(expiryDates, offset, t.getDate());
		if (expiryDate != null) {
			double commoValue = CommodityCache.getInstance().monthCode(expiryDate, TimeZone.getTimeZone("Europe/Paris")) * baseCommoValue;
			ticks.add(shiftTick(t, commoValue));
		} else {
			logger.warning("Pas d'appliedExpiry pour le tick " + t);
		}
	}
	return ticks;
}

/**
 * Distance, counted in expiries, between the contract's own expiry and the last expiry before
 * refDate. It is never below 0.
 */
private int expirationOffset(List<Date> expiryDates, Date instrumentExpiry, Date refDate) {
	int contractYear = findExpiryIndex(instrumentExpiry, expiryDates);
	int idx = lastIndexBefore(refDate, expiryDates);
	return Math.max(0, contractYear - idx);
}

/**
 * Matches on year and month in the Europe/Paris zone, scanning from the end of the list. Returns 0
 * when no expiry falls in that month.
 */
private int findExpiryIndex(Date d, List<Date> expiryDates) {
	TimeZone zone = TimeZone.getTimeZone("Europe/Paris");
	Calendar c = Calendar.getInstance(zone);
	c.setTime(d);
	for (int i = expiryDates.size() - 1; i >= 0; i--) {
		Calendar c1 = Calendar.getInstance(zone);
		c1.setTime(expiryDates.get(i));
		if (c1.get(Calendar.YEAR) == c.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
			return i;
		}
	}
	return 0;
}

/**
 * Returns the index just before the first expiry after refDate. That is -1 when refDate precedes
 * every expiry, and 0 when no expiry follows refDate.
 */
private int lastIndexBefore(Date refDate, List<Date> expiryDates) {
	for (int i = 0; i < expiryDates.size(); i++) {
		if (expiryDates.get(i).after(refDate)) {
			return i - 1;
		}
	}
	return 0;
}

/**
 * Returns the offset-th expiry on or after refDate, counting from 1, so offsets 0 and 1 both give
 * the next expiry. With Jan, Mar, May, Nov and a tick between Jan and Mar, offset 2 gives May.
 * Returns null when fewer expiries remain.
 */
private Date findExpiryAtRank(List<Date> expiryDates, int offset, Date refDate) {
	int counter = 1;
	for (Date expiry : expiryDates) {
		if (!refDate.after(expiry)) {
			if (counter >= offset) {
				return expiry;
			}
			counter++;
		}
	}
	return null;
}

/**
 * Returns the cached list for baseMnemo when there is one; otherwise computes a new list.
 */
public List<Date> getExpiryDates(String baseMnemo) {
	List<Date> dates = expiryCache.get(baseMnemo);
	if (dates == null) {
		dates = computeExpiryDates(baseMnemo);
	}
	return dates;
}

/**
 * Decale le tick de la valeur donnee.
 */
private Tick shiftTick(Tick t, double value) {
	// Copies the tick first, then subtracts value from open, high, low and close only. For
	// example, a close of 100.0 shifted by 2.5 becomes 97.5.
	Tick t1 = new Tick(t);
	t1.setClose(t.getClose() - value);
	t1.setLow(t.getLow() - value);
	t1.setHigh(t.getHigh() - value);
	t1.setOpen(t.getOpen() - value);
	return t1;
}

/**
 * Only EBM and EMA have a rule. Any other mnemo gets an empty list, and then every commodity tick
 * is dropped.
 */
private List<Date> computeExpiryDates(String mnemo) {
	List<Date> dates = new ArrayList<Date>();
	TimeZone zone = TimeZone.getTimeZone("Europe/Paris");
	ExpirationRule rule;
	if ("EBM".equals(mnemo)) {
		rule = ExpirationRule.createRule("D 10+ 18:30");
	} else if ("EMA".equals(mnemo)) {
		rule = ExpirationRule.createRule("D 5+ 18:30");
	} else {
		logger.warning("Regle d'expiration non définie pour le mnemo " + mnemo);
		return dates;
	}

	Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
	// Starts 18 years before now and walks 22 * 12 = 264 months one at a time, so the list covers
	// from 18 years back to 4 years ahead.
	now.add(Calendar.YEAR, -18);
	for (int i = 0; i < 22 * 12; i++) {
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		if (isExpiryMonth(mnemo, year, month)) {
			Stock commoSerie = new Stock();
			// A bare Stock carrying only a Europe/Paris MarketSchedule is what the rule receives
			// to compute each date.
			commoSerie.setMarketSchedule(new MarketSchedule(zone, 0, 0));
			dates.add(rule.getExpirationDate(commoSerie, year, month));
		}
		now.add(Calendar.MONTH, 1);
	}
	return dates;
}

/**
 * Month values are the zero-based Calendar constants. EBM's expiry months differ before 2015, in
 * 2015 and after it, while EMA's are the same every year.
 */
private boolean isExpiryMonth(String mnemo, int year, int month) {
	if ("EBM".equals(mnemo)) {
		if (year < 2015) {
			return month == Calendar.JANUARY || month == Calendar.MARCH || month == Calendar.MAY || month == Calendar.NOVEMBER;
		} else if (year == 2015) {
			return month == Calendar.JANUARY || month == Calendar.MARCH || month == Calendar.MAY || month == Calendar.SEPTEMBER
					|| month == Calendar.DECEMBER;
		} else {
			return month == Calendar.MARCH || month == Calendar.MAY || month == Calendar.SEPTEMBER || month == Calendar.DECEMBER;
		}
	} else if ("EMA".equals(mnemo)) {
		return month == Calendar.JANUARY || month == Calendar.MARCH || month == Calendar.JUNE || month == Calendar.AUGUST
				|| month == Calendar.NOVEMBER;
	} else {
		return false;
	}
}
}
