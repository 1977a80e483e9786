package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers only; every method reads its tick list in chronological order unless stated, and
 * the input list is never modified here.
 */
public class TickResampler {
	private static Logger logger = Logger.getLogger(TickResampler.class.getName());
	
	/**
	 * Rééchantillonne une série de ticks en fonction d'une périodicité :
	 * regroupement de n secondes, de n ticks, par volume, par variation de prix,
	 * par semaine, mois, trimestre, année ou par n jours.
	 * @throws IllegalArgumentException si la périodicité n'est pas gérée
	 */
	public static synchronized List<Tick> resample(Stock stock, List<Tick> rawDatas, Periodicite periodicite) {
		if (periodicite.isIntraday()) {
			if (!periodicite.isTickByTick()) {
				return aggregateBySeconds(stock, rawDatas, periodicite.getSecondes());
			}
			else {
				// Tick-by-tick periodicities carry a negative unit: -1 groups by tick count, -2 by
				// volume, -3 by price move; any other unit falls through to the exception below.
				switch (periodicite.getUnite()) {
					case Periodicite.UNITE_TICK: {
						return aggregateByTickCount(rawDatas, periodicite);
					}
					case Periodicite.UNITE_VOLUME: {
						return aggregateByVolume(rawDatas, periodicite);
					}
					case Periodicite.UNITE_RANGE:
						return aggregateByPriceMove(rawDatas, periodicite);
					// TODO Déplacer le throw un peu plus loin ?
				}
			}
		}
		else {
			if (Periodicite.DAILY.equals(periodicite)) {
				// Retourne une copie de la liste
				return new ArrayList<>(rawDatas);
			}
			else if (Periodicite.WEEKLY.equals(periodicite)) {
				return aggregateByWeek(rawDatas);
			}
			else if (Periodicite.MONTHLY.equals(periodicite)) {
				return aggregateByMonth(rawDatas);
			}
			else if (Periodicite.QUARTERLY.equals(periodicite)) {
				return aggregateByQuarter(rawDatas);
			}
			else if (Periodicite.YEARLY.equals(periodicite)) {
				return aggregateByYear(rawDatas);
			}
			else if (periodicite.getUnite() == Calendar.DAY_OF_YEAR) {
				// Regroupement par n jours, à rebours
				return aggregateBackwards(rawDatas, periodicite);
			}
		}
		// Reached for an unknown tick-by-tick unit as well as for an unhandled daily-or-longer
		// periodicity.
		throw new IllegalArgumentException("Périodicité cible non valide : " + periodicite);
	}
	
	/**
	 * Recherche la position d'une date dans une liste de ticks.
	 * <p>La date peut ne pas être présente dans la liste (si l'on
	 * a changé de périodicité, par exemple).</p>
	 * Dans ce cas, retourne la position la plus proche.
	 * <p>On suppose que la liste est triée dans l'ordre chronologique et 
	 * on utilise l'algorithme de dichotomie adapté au cas où l'on ne trouverait pas exactement la date.</p>
	 * @param upper True pour avoir en cas de doute le tick suivant,
	 * 			False pour avoir en cas de doute le tick précédent
	 */
	public static int indexOfDate(List<Tick> rawDatas, Date tickDate, boolean upper) {
		// An empty or single-element list always yields 0, and a null list is accepted too.
		if (rawDatas == null || rawDatas.size() <= 1) {
			return 0;
		}
		int floor = 0;
		int ceiling = rawDatas.size() - 1;
		Date dateAtFloor = rawDatas.get(floor).getDate(); 				// Immuable
		Date dateAtCeiling = rawDatas.get(rawDatas.size() - 1).getDate();	// Immuable
		// Dates at or outside the bounds clamp to the first or last index without searching.
		if (tickDate.before(dateAtFloor) || tickDate.equals(dateAtFloor)) {
			return floor;
		}
		else if (tickDate.equals(dateAtCeiling) || tickDate.after(dateAtCeiling)) {
			return ceiling;
		}
		int column = 0;
		Date dateAtColumn = dateAtFloor;
		// Bisection keeps floor below and ceiling above the target; when the gap between column
		// and the bound drops under one, the target lies between two neighbours and upper picks
		// which one is returned.
		while (!tickDate.equals(dateAtColumn)) {
			if (tickDate.after(dateAtColumn)) {
				floor = column;
				// Moving up rounds the half-gap down, e.g. column 0, ceiling 5 gives a step of 2,
				// so column never reaches ceiling and never leaves the list.
				double decalage = (1.0 * (ceiling - column)) / 2.0;
				if (decalage >= 1.0) {
					column += ((int)Math.floor(decalage));
					dateAtColumn = rawDatas.get(column).getDate();
				}
				else {
					if (upper) {
						column++;
					}
					break;
				}
			}
			else if (tickDate.before(dateAtColumn)) {
				ceiling = column;
				double decalage = (column - floor) / 2.0;
				if (decalage >= 1.0) {
					// Moving down rounds the half-gap up, so column still moves by at least one
					// while staying at or above floor.
					column -= ((int)Math.ceil(decalage));
					dateAtColumn = rawDatas.get(column).getDate();
				}
				else {
					if (!upper) {
						column--;
					}
					break;
				}
			}
		}
		return column;
	}
	
	/**
	 * Agrège les ticks par N secondes.
	 */
	private static List<Tick> aggregateBySeconds(Stock stock, List<Tick> rawDatas, int secondes) {
		List<Tick> aggregated = new ArrayList<>();
		DateFormat fmtHHmmss = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		fmtHHmmss.setTimeZone(stock.getCurrentSchedule().getTimeZone());
		DateFormat utcHHmmss = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		utcHHmmss.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		if (!rawDatas.isEmpty()) {
			Tick currentTick = null;
			Date sessionDate = null;
			long t0 = 0;
			// secondes * 1000 is computed in int before widening; 60-second bars give 60000 ms.
			long delayMS = secondes * 1000;
			int fuseauHoraire = 0;
			boolean infoJourFérié = false;
			for (Tick tick : rawDatas) {
				// Ticks on non-trading days are dropped, and the warning is logged only once per
				// call.
				if (TradingCalendar.isTradingDay(stock, tick.getDate())) {
					if (sessionDate == null) {
						// The first tick anchors the first bar through the session clamp rather
						// than the plain bucket rounding used later.
						sessionDate = DateHelper.clampToSession(tick.getDate(), secondes, stock);
						t0 = sessionDate.getTime();
						fuseauHoraire = stock.getCurrentSchedule().getTimeZone().getOffset(t0);
					}
					else if (tick.getDate().getTime() - t0 >= delayMS) {
						// Aligne sur une base secondes (30 sec, 1 min, 2 min, 5 min...)
						sessionDate = roundToSessionBucket(tick.getDate(), secondes, stock);
						t0 = sessionDate.getTime();
						fuseauHoraire = stock.getCurrentSchedule().getTimeZone().getOffset(t0);
					}
					// Réaligne la barre si le décalage horaire a changé
					if (fuseauHoraire != stock.getCurrentSchedule().getTimeZone().getOffset(t0)) {
						sessionDate = DateHelper.clampToSession(tick.getDate(), secondes, stock);
						t0 = sessionDate.getTime();
						fuseauHoraire = stock.getCurrentSchedule().getTimeZone().getOffset(t0);
					}
					// A new bar starts only when the bucket date moves forward; a tick whose
					// bucket is not later joins the current bar.
					if (currentTick == null || sessionDate.after(currentTick.getDate())) {
						currentTick = new Tick(tick);
						currentTick.setDate(sessionDate);
						aggregated.add(currentTick);
					}
					else {
						currentTick.add(tick);
					}
				}
				else {
					if (!infoJourFérié) {
						logger.log(Level.WARNING, "Attention tick intra un jour férié ! " + stock.getName() + " " + tick.getDate());
					}
					infoJourFérié = true;
				}
			}
		}
		return aggregated;
	}

	/**
	 * Agrège les ticks par nombre de ticks.
	 * @param periodicite Une périodicité telle que definie dans {@link Periodicite}
	 */
	private static List<Tick> aggregateByTickCount(List<Tick> rawDatas, Periodicite periodicite) {
		int nbTicks = periodicite.getDuree();
		// A count of 1 or less, or an empty list, returns the input list itself rather than a
		// copy.
		if (nbTicks <= 1 || rawDatas.isEmpty()) {
			return rawDatas;
		}
		List<Tick> ticks = new ArrayList<>();
		int countPerBar = 1;
		Tick currentTick = new Tick(rawDatas.get(0));
		ticks.add(currentTick);
		for (int i=1;i<rawDatas.size();i++) {
			Tick tick = rawDatas.get(i);
			// Bars close after exactly nbTicks ticks; with 3 and 7 ticks the bars hold 3, 3 and 1.
			if (countPerBar >= nbTicks) {
				currentTick = new Tick(tick);
				ticks.add(currentTick);
				countPerBar = 1;
			}
			else {
				currentTick.add(tick);
				countPerBar++;
			}
		}
		
		// Ajoute un tick final dont le volume porte le nombre de ticks de la dernière barre
		if (periodicite.isTickByTick() && periodicite.getDuree() > 1) {
			Tick tick = new Tick();
			tick.setVolume(countPerBar);
			ticks.add(tick);
		}
		return ticks;
	}

	/**
	 * Agrège les ticks par semaine.
	 */
	private static List<Tick> aggregateByWeek(List<Tick> rawDatas) {
		List<Tick> ticks = new ArrayList<>();
		if (!rawDatas.isEmpty()) {
			Tick tick = rawDatas.get(0);
			Tick aggreg = new Tick();
			int weekOfYear = DateHelper.weekKey(tick.getDate());
			mergeInto(tick, aggreg);
			for (int i=1;i<rawDatas.size();i++) {
				tick = rawDatas.get(i);
				int currentWeekOfYear = DateHelper.weekKey(tick.getDate());
				// A new bar opens only when the key increases, so unsorted input keeps merging
				// into the current bar.
				if (currentWeekOfYear > weekOfYear) {
					ticks.add(aggreg);
					aggreg = new Tick();
					mergeInto(tick, aggreg);
					weekOfYear = currentWeekOfYear;
				}
				else {
					mergeInto(tick, aggreg);
				}
			}
			ticks.add(aggreg);
		}
		return ticks;
	}
	
	/**
	 * Agrège les ticks par mois.
	 */
	private static List<Tick> aggregateByMonth(List<Tick> rawDatas) {
		List<Tick> ticks = new ArrayList<>();
		if (!rawDatas.isEmpty()) {
			Tick tick = rawDatas.get(0);
			Tick aggreg = new Tick();
			int month = DateHelper.monthKey(tick.getDate());
			mergeInto(tick, aggreg);
			for (int i=1;i<rawDatas.size();i++) {
				tick = rawDatas.get(i);
				int currentMonth = DateHelper.monthKey(tick.getDate());
				if (currentMonth > month) {
					ticks.add(aggreg);
					aggreg = new Tick();
					mergeInto(tick, aggreg);
					month = currentMonth;
				}
				else {
					mergeInto(tick, aggreg);
				}
			}
			ticks.add(aggreg);
		}
		return ticks;
	}
	
	/**
	 * Agrège les ticks par trimestre.
	 */
	private static List<Tick> aggregateByQuarter(List<Tick> rawDatas) {
		List<Tick> ticks = new ArrayList<>();
		if (!rawDatas.isEmpty()) {
			Tick tick = rawDatas.get(0);
			Tick aggreg = new Tick();
			int quarter = DateHelper.quarterKey(tick.getDate());
			mergeInto(tick, aggreg);
			for (int i=1;i<rawDatas.size();i++) {
				tick = rawDatas.get(i);
				int currentQuarter = DateHelper.quarterKey(tick.getDate());
				if (currentQuarter > quarter) {
					ticks.add(aggreg);
					aggreg = new Tick();
					mergeInto(tick, aggreg);
					quarter = currentQuarter;
				}
				else {
					mergeInto(tick, aggreg);
				}
			}
			ticks.add(aggreg);
		}
		return ticks;
	}
	
	/**
	 * Agrège les ticks par année.
	 */
	private static List<Tick> aggregateByYear(List<Tick> rawDatas) {
		List<Tick> ticks = new ArrayList<>();
		if (!rawDatas.isEmpty()) {
			Tick tick = rawDatas.get(0);
			Tick aggreg = new Tick();
			int year = DateHelper.yearKey(tick.getDate());
			mergeInto(tick, aggreg);
			for (int i=1;i<rawDatas.size();i++) {
				tick = rawDatas.get(i);
				int currentYear = DateHelper.yearKey(tick.getDate());
				if (currentYear > year) {
					ticks.add(aggreg);
					aggreg = new Tick();
					mergeInto(tick, aggreg);
					year = currentYear;
				}
				else {
					mergeInto(tick, aggreg);
				}
			}
			ticks.add(aggreg);
		}
		return ticks;
	}


	/**
	 * Fusionne newTick dans aggreg, en place.
	 */
	private static void mergeInto(Tick newTick, Tick aggreg) {
		// A null date marks an empty aggregate: the first tick sets open and date, later ticks
		// only widen high/low and set close and volume.
		if (aggreg.getDate() == null) {
			aggreg.setDate(newTick.getDate());
			aggreg.setOpen(newTick.getOpen());
			aggreg.setHigh(newTick.getHigh());
			aggreg.setLow(newTick.getLow());
			aggreg.setClose(newTick.getClose());
			aggreg.setVolume(newTick.getVolume());
		}
		else {
			if (aggreg.getHigh() < newTick.getHigh()) {
				aggreg.setHigh(newTick.getHigh());
			}
			if (aggreg.getLow() > newTick.getLow()) {
				aggreg.setLow(newTick.getLow());
			}
			aggreg.setClose(newTick.getClose());
			aggreg.setVolume(aggreg.getVolume() + newTick.getVolume());
		}
	}
	
	/**
	 * Construit la barre de la journée de date, jusqu'à date incluse.
	 * @return null si aucun tick de la journée n'est antérieur ou égal à date
	 */
	public static Tick buildBarUntil(Stock stock, List<Tick> rawDatas, Date date) {
		Tick rb = null;
		boolean init = false;
		if (rawDatas != null && !rawDatas.isEmpty()) {
			// Parcourt les ticks du plus récent au plus ancien, jusqu'au début de la journée
			Date jour = DateHelper.startOfDayIn(date, stock.getCurrentSchedule().getTimeZone());
			rb = new Tick();
			// Low starts at Double.MAX_VALUE so the first Math.min takes the tick's low; high
			// starts at the Tick default.
			rb.setLow(Double.MAX_VALUE);
			rb.setDate(jour);
			for (int i=rawDatas.size()-1;i>=0;i--) {
				Tick tick = rawDatas.get(i);
				// The backward scan stops at the first tick at or before start of day, so the list
				// must be chronological.
				if (tick.getDate().after(jour)) {
					// Ticks after date are skipped until the first one at or before it sets close;
					// every tick from then back to the day start is merged, and the last open
					// written is the day's first.
					if (!tick.getDate().after(date) && !init) {
						rb.setClose(tick.getClose()); // Le dernier close est donc le premier dans la liste
						init = true;
					}
					if (init) {
						rb.setOpen(tick.getOpen());
						rb.setHigh(Math.max(rb.getHigh(), tick.getHigh()));
						rb.setLow(Math.min(rb.getLow(), tick.getLow()));
						rb.setVolume(rb.getVolume() + tick.getVolume());
					}
				}
				else {
					break;
				}
			}
		}
		return init ? rb : null;
	}
	
	/**
	 * Agrège les ticks par écart de volume.
	 * @param periodicite Une périodicité telle que definie dans {@link Periodicite}
	 */
	private static List<Tick> aggregateByVolume(List<Tick> rawDatas, Periodicite periodicite) {
		int volume = periodicite.getDuree();
		List<Tick> ticks = new ArrayList<>();
		if (!rawDatas.isEmpty()) {
			Tick currentTick = new Tick(rawDatas.get(0));
			ticks.add(currentTick);
			long volumeBar = currentTick.getVolume();
			for (int i=1;i<rawDatas.size();i++) {
				Tick tick = rawDatas.get(i);
				// A bar closes only once its volume is strictly above the threshold, so bars
				// always exceed it by up to one tick's volume.
				if (volumeBar > volume) {
					currentTick = new Tick(tick);
					ticks.add(currentTick);
					volumeBar = currentTick.getVolume();
				}
				else {
					currentTick.add(tick);
					volumeBar += tick.getVolume();
				}
			}
		}
		return ticks;
	}
	
	/**
	 * Agrège les ticks quand le cours varie de x % par rapport au low/high de référence.
	 * @param periodicite Une périodicité telle que definie dans {@link Periodicite}
	 */
	private static List<Tick> aggregateByPriceMove(List<Tick> rawDatas, Periodicite periodicite) {
		// A non-negative duree means a percentage of the reference price, a negative one an
		// absolute move; the magnitude is scaled by 100000, e.g. 50000 is 0.5 %.
		boolean percent = periodicite.getDuree() >= 0;
		double pourcent = Math.abs(1.0 * periodicite.getDuree() / 100_000.);
		List<Tick> ticks = new ArrayList<>();
		double high;
		double low;
		if (!rawDatas.isEmpty()) {
			Tick currentTick = rawDatas.get(0);
			currentTick = new Tick(currentTick);
			ticks.add(currentTick);
			high = currentTick.getClose();
			low = high;
			for (int i=1;i<rawDatas.size();i++) {
				Tick tick = rawDatas.get(i);
				double last = tick.getClose();
				// A new bar starts when the close rises past the lowest close or falls past the
				// highest close of the current bar by the threshold.
				if (last > (low + scaleThreshold(low, percent, pourcent)) || last < (high - scaleThreshold(high, percent, pourcent))) {
					currentTick = new Tick(tick);
					ticks.add(currentTick);
					high = last;
					low = last;
				}
				else {
					high = Math.max(high, last);
					low = Math.min(low, last);
					currentTick.add(tick);
				}
			}
		}
		return ticks;
	}
	
	/**
	 * With percent true, ref 200 and pourcent 0.5 gives 1.0; otherwise pourcent is returned
	 * unchanged as an absolute price gap.
	 */
	public static double scaleThreshold(double ref, boolean percent, double pourcent) {
		return percent ? ref * pourcent / 100.0 : pourcent;
	}

	/**
	 * Agrège les bougies à rebours par groupes de n, en partant de la plus récente :
	 * seule la barre la plus ancienne peut être incomplète.
	 * @param periodicite Une périodicité telle que definie dans {@link Periodicite}
	 */
	private static List<Tick> aggregateBackwards(List<Tick> rawDatas, Periodicite periodicite) {
		int nbJours = periodicite.getDuree();
		List<Tick> ticks = new ArrayList<>();
		int taille = rawDatas.size();
		if (taille > 0) {
			Tick dernierJour = rawDatas.get(taille - 1);
			Tick currentTick = new Tick(dernierJour);
			ticks.add(currentTick);
			int countPerBar = 1;
			// taille = 5, 0 -> 4, pivot = [4]
			if (taille > 1) {
				// Walks from the newest bar back; each merge overwrites open and date so the bar
				// ends up with its oldest values.
				for (int i=taille - 2;i>=0;i--) {
					Tick tick = rawDatas.get(i);
					if (countPerBar >= nbJours) {
						currentTick = new Tick(tick);
						ticks.add(currentTick);
						countPerBar = 1;
					}
					else {
						currentTick.setOpen(tick.getOpen()); // Le dernier open est le premier de la liste
						currentTick.setHigh(Math.max(currentTick.getHigh(), tick.getHigh()));
						currentTick.setLow(Math.min(currentTick.getLow(), tick.getLow()));
						currentTick.setVolume(currentTick.getVolume() + tick.getVolume());
						currentTick.setDate(tick.getDate());  // On peut l'appeler à chaque fois, sans se soucier de savoir qu'il s'agit du premier jour...
						countPerBar++;
					}
				}
			}
		}
		// Bars are built newest first, so the list is reversed to return chronological order.
		Collections.reverse(ticks);
		return ticks;
	}
	
	/**
	 * Aligne les ticks d'une série sur les dates des ticks d'un graphique de référence.<br>
	 * Une date du graphique sans tick correspondant reçoit une copie du dernier tick connu
	 * de la série (ou null s'il n'y en a pas encore).
	 */
	public static List<Tick> alignToGrid(ChartSeries gridChart, List<Tick> serieData, Periodicite periodicite) {
		List<Tick> aligned = new ArrayList<>();
		Iterator<Tick> iterData = serieData.iterator();
		boolean charger = true;
		Tick tickData = null;
		Tick dernierTickSerie = null;
		for (int i=0;i<gridChart.getTickCount();i++) {
			Tick tickGrid = gridChart.getTick(i);
			boolean ajouté = false;
			// charger false means the current tickData has not been used yet and must be compared
			// to the next grid date without reading a new one.
			while (iterData.hasNext() || !charger) {
				if (charger) {
					tickData = iterData.next();
				}
				boolean mêmePériodicité = sameBucket(tickData.getDate(), tickGrid.getDate(), periodicite);
				if (mêmePériodicité) {  // Date(s) de l'action identiques à la périodicité du chart
					aligned.add(tickData);
					dernierTickSerie = tickData;
					ajouté = true;
					charger = true;
					break;
				}
				else if (tickData.getDate().after(tickGrid.getDate())) { 		// rawDatas (action) est plus avancé
					charger = false;
					Tick repetition = null;
					if (dernierTickSerie != null) {
						repetition = new Tick(dernierTickSerie);
						// Date du graphique, mais mesures du dernier tick de la série
						repetition.setDate(tickGrid.getDate());
					}
					aligned.add(repetition);
					ajouté = true;
					break;
				}
				else {
					charger = true;
					dernierTickSerie = tickData;
				}
			}
			// Si les ticks de l'action sont finis, ajoute une répétition (par copie) sur les ticks non traités du grid
			if (!iterData.hasNext() && !ajouté && dernierTickSerie != null) {
				Tick repetition = new Tick(dernierTickSerie);
				// Date du graphique, mais mesures du dernier tick de la série
				repetition.setDate(tickGrid.getDate());
				aligned.add(repetition);
			}
		}
		return aligned;
	}
	
	/**
	 * Indique si deux dates tombent dans la même période : même semaine en hebdomadaire,
	 * même mois en mensuel, dates égales sinon.
	 */
	private static boolean sameBucket(Date dateAction, Date dateSerie, Periodicite periodicite) {
		if (periodicite == Periodicite.WEEKLY) {
			return sameWeek(dateAction, dateSerie);
		}
		else if (periodicite == Periodicite.MONTHLY) {
			return sameMonth(dateAction, dateSerie);
		}
		// Every other periodicity requires exact date equality.
		return dateAction.equals(dateSerie);
	}

	private static boolean sameWeek(Date tickData, Date tickGrid) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(tickData);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(tickGrid);
		// Both checks use the default time zone and locale; week number and year are compared
		// separately.
		if ((c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR))
				&& (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))) {
			return true;
		}
		return false;
	}
	
	private static boolean sameMonth(Date tickData, Date tickGrid) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(tickData);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(tickGrid);
		if ((c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH))
				&& (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))) {
			return true;
		}
		return false;
	}   

	/**
	 * Arrondi à une séance d'une série de secondes.
	 * Hors séance, la date est ramenée sur la clôture de la séance.
	 */
	private static Date roundToSessionBucket(Date date, int secondes, Stock stock) {
		Date emptyJournée = stock.getCurrentSchedule().getDateOpen(date);
		Date closeJournée = stock.getCurrentSchedule().getDateClose(date);
		Calendar calendar = bucketCalendar(date, secondes, stock);
		Date result = calendar.getTime();
		// A bucket outside the session is moved to the bucket holding the day's close.
		if ((result.after(closeJournée)) || result.before(emptyJournée)) {
			if (result.after(closeJournée)) {
				result = bucketCalendar(closeJournée, secondes, stock).getTime();
			}
			else {
				// Before the open, the close is rolled back one trading day; the returned value is
				// not used, so this relies on the call changing closeJournée itself.
				TradingCalendar.rollDateBack(stock, closeJournée, 1);
				result = bucketCalendar(closeJournée, secondes, stock).getTime();
			}
		}
		return result;
	}

	private static Calendar bucketCalendar(Date date, int secondes, Stock stock) {
		MarketSchedule theoriticalSchedule = stock.getCurrentSchedule();
		Calendar calendar = Calendar.getInstance(theoriticalSchedule.getTimeZone());
		calendar.setTime(date);
		// Buckets are counted from the session open given in minutes by getOpen(2): opening at 540
		// minutes with 300-second bars puts 9:07:30 in the 9:05 bucket.
		double sec = Math.floor((DateHelper.secondOfDay(calendar) - 60 * theoriticalSchedule.getOpen(2)) / (1.0 * secondes));
		int nuSeconds = (int) (sec * secondes) + 60 * theoriticalSchedule.getOpen(2);
		DateHelper.truncateToDay(calendar);
		
		calendar.add(Calendar.SECOND, nuSeconds);
		return calendar;
	}
	
	/**
	 * Regroupe les barres par journée, dans le fuseau horaire de la place de cotation.
	 */
	public static List<Tick> aggregateToDaily(Stock stock, List<Tick> aggregated) {
		List<Tick> datesUnifiées = new ArrayList<>();
		Tick tickDernier = null;
		for (Tick bar : aggregated) {
			Date roundDate = DateHelper.startOfDayIn(bar.getDate(), stock.getCurrentSchedule().getTimeZone());
			// Bars for an earlier day than the current one are ignored, so input must be
			// chronological.
			if (tickDernier == null || tickDernier.getDate().before(roundDate)) {
				tickDernier = new Tick();
				tickDernier.setDate(roundDate);
				tickDernier.setOpen(bar.getOpen());
				tickDernier.setHigh(bar.getHigh());
				tickDernier.setLow(bar.getLow());
				tickDernier.setClose(bar.getClose());
				tickDernier.setVolume(bar.getVolume());
				datesUnifiées.add(tickDernier);
			}
			else if (tickDernier.getDate().equals(roundDate)) {
				tickDernier.setHigh(Math.max(tickDernier.getHigh(), bar.getHigh()));
				tickDernier.setLow(Math.min(tickDernier.getLow(), bar.getLow()));
				tickDernier.setClose(bar.getClose());
				tickDernier.setVolume(tickDernier.getVolume() + bar.getVolume());
			}
		}
		return datesUnifiées;
	}
}
