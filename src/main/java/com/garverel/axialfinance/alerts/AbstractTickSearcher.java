package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AbstractTickSearcher {
	public abstract void fillRows(Object source, StockRow stockRow);
	
	protected List<Tick> loadTicks(Stock stock, Date refDate, Periodicite period) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(refDate);
		// Looks back 5 calendar days per base tick; a period of 5 base ticks gives 25 days.
		calendar.add(Calendar.DAY_OF_YEAR, -5 * period.getBaseTicksCount());  // recul de 5 jours par tick de base
		Date minDate = calendar.getTime();
		
		List<Tick> dailyTicks = DailyTickCache.getInstance().getTicksSince(stock, minDate);
		return TickResampler.resample(stock, dailyTicks, period);
	}
	
	/**
	 * Recherche la position dans la liste de la donnee correspondant a la date passee en parametre.
	 * Cette recherche dichotomique est efficace meme dans le cas ou il n'existe pas de tick pour cette date.
	 * 
	 * @return l'indice trouve, ou -1 si la date est hors de l'intervalle de la liste
	 */
	protected int indexOfDate(List<Tick> resultList, Date dateRef) {
		Date dateCourante;
		Date dateMax;
		int indexMin = 0;
		int indexMax = resultList.size() - 1;
		int indexRef;
		double demiIntervalle;
		
		dateCourante = resultList.get(0).getDate();
		dateMax = resultList.get(resultList.size() - 1).getDate();
		
		// Dates before the first tick or after the last return -1; exact matches on either end
		// return directly.
		if (dateRef.before(dateCourante))  // date hors de l'intervalle
			return -1;
		if (dateRef.equals(dateCourante))
			return 0;
		if (dateRef.equals(dateMax))
			return resultList.size() - 1;
		if (dateRef.after(dateMax))
			return -1;
		
		indexRef = 0;
		
		// When the date falls between two ticks, the loop ends on the index of the earlier tick.
		while (!dateRef.equals(dateCourante)) {
			if (dateRef.after(dateCourante)) {
				indexMin = indexRef;
				demiIntervalle = (indexMax - indexRef) / 2.0;
				if (demiIntervalle >= 1) {
					indexRef += (int) Math.floor(demiIntervalle);
					dateCourante = resultList.get(indexRef).getDate();
					continue;
				}
			} else {
				if (!dateRef.before(dateCourante))
					continue;
				indexMax = indexRef;
				demiIntervalle = (indexRef - indexMin) / 2.0;
				if (demiIntervalle >= 1) {
					indexRef -= (int) Math.ceil(demiIntervalle);
					dateCourante = resultList.get(indexRef).getDate();
					continue;
				}
				indexRef--;
			}
			break;
		}
		
		return indexRef;
	}
}
