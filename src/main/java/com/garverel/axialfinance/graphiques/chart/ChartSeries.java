package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickSeries;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Les cours d'un graphe : l'historique chargé de la valeur (quotidien, minute, trades) et la série
 * des barres de la périodicité affichée, complétée par les cours temps réel du jour. Les index de
 * barre de l'échelle de temps sont ceux de cette série.
 */
public class ChartSeries {

	/** Le graphe servi, null pour une série de calcul (backtest). */
	protected ChartPanel context;
	private TickStore history = new TickStore();
	private Stock stock;
	private Periodicite periodicite = Periodicite.DAILY;
	private boolean overridden;
	private List<?> overrideValues;
	/** Les cours temps réel reçus, un par trade, pour le tracé tick par tick. */
	private final List<Recap> recaps = new ArrayList<Recap>();
	/** Les cours calculés publiés par les indicateurs sous l'id de ce qu'ils calculent (indice composé). */
	private final Map<Long, TickStore> computed = new HashMap<Long, TickStore>();

	public ChartSeries(ChartPanel context) {
		this.context = context;
	}

	/**
	 * Falls back to the chart's stock only while loadStock has not set one; a calculation series
	 * with neither gets null.
	 */
	private Stock getStock() {
		if (stock == null && context != null) {
			return context.getStock();
		}
		return stock;
	}

	// ----- Historique -----

	public TickStore getSeries() {
		return history;
	}

	public TickStore getHistory() {
		return history;
	}

	/**
	 * Change de valeur : l'historique d'un graphe est celui que le dépôt des cours temps réel tient
	 * pour la valeur ; celui d'une série de calcul est vidé.
	 */
	public void loadStock(Stock stock) {
		this.stock = stock;
		StockTickCache repository = (StockTickCache) ContexteBourse.get("ParamStockRepository");
		if (context != null && repository != null) {
			// The store is the one the real-time repository keeps under this stock id, created
			// empty on first use, so later storeTicks calls write into that shared entry.
			history = repository.getTicksByStock().computeIfAbsent(stock.getId(), id -> new TickStore());
			// Le flux y bâtit les barres minute dès l'ouverture du graphe, que le passage en intraday reprend.
			history.getSeries(Periodicite.UNE_MINUTE);
		} else {
			history.clear();
		}
		clearRecaps();
	}

	/**
	 * Reconstruit la série des barres de la périodicité depuis l'historique, et l'y range : ce sont
	 * les barres que le flux met à jour.
	 */
	public synchronized void loadHistory(Periodicite periodicite) {
		// Must be set before storing, since bars() reads the series under this periodicity.
		this.periodicite = periodicite;
		// The resampled bars replace the stored series for this periodicity, and appendBar then
		// updates that stored list in place.
		history.storeTicks(resample(periodicite), periodicite);
	}

	/** Les barres affichées, telles que l'historique les tient. */
	private List<Tick> bars() {
		return history.getSeries(periodicite).getTicks();
	}

	/**
	 * Null or empty history gives a fresh empty list. Tick and minute data are copied as they are,
	 * and longer periodicities go through the resampler.
	 */
	private List<Tick> resample(Periodicite periodicite) {
		List<Tick> raw = history.seriesFor(periodicite).getTicks();
		if (raw == null || raw.isEmpty()) {
			return new ArrayList<Tick>();
		}
		if (periodicite.equals(Periodicite.UN_TICK) || periodicite.equals(Periodicite.UNE_MINUTE)) {
			return new ArrayList<Tick>(raw);
		}
		return TickResampler.resample(getStock(), raw, periodicite);
	}

	/** Ramène la série dans la périodicité donnée si elle en a changé. */
	public void setPeriodicite(Periodicite periodicite) {
		if (!periodicite.equals(this.periodicite)) {
			loadHistory(periodicite);
		}
	}

	/** Les barres d'une fin de période écoulée sont reprises de l'historique. */
	public void onTimeUpdate(Periodicite periodicite) {
		// Reloads even when the periodicity is unchanged, unlike setPeriodicite, so bars of an
		// ended period are rebuilt.
		loadHistory(periodicite);
	}

	/**
	 * Intègre à la série quotidienne (ou plus longue) la séance en cours d'après le récapitulatif
	 * temps réel de la valeur : la dernière barre est mise à jour, ou une barre est ajoutée pour
	 * une nouvelle séance.
	 */
	public synchronized void appendBar(Periodicite periodicite) {
		// Reload first so bars() belongs to the requested periodicity before the last bar is
		// touched.
		if (!periodicite.equals(this.periodicite)) {
			loadHistory(periodicite);
		}
		Stock current = getStock();
		// Only daily or longer series take the session recap; intraday returns here.
		if (!periodicite.isDaily() || current == null) {
			return;
		}
		Recap recap = RecapRepository.getInstance().getRecaps().get(current.getId());
		// A recap with no last trade or a non-positive price leaves the bars unchanged.
		if (recap == null || recap.getLastTrade() == null || recap.getLastTrade().getCours() <= 0.0) {
			return;
		}
		// The trade is taken in the period TickHistoryManager dates its bar in: its first trading day.
		Date tradeDate = DateHelper.periodStart(recap.getLastTrade().getDate(), periodicite, current);
		double last = recap.getLastTrade().getCours();
		List<Tick> bars = bars();
		Tick lastBar = bars.isEmpty() ? null : bars.get(bars.size() - 1);
		// A trade dated before the last bar, on another day, is stale and dropped so bars stay in
		// date order.
		if (lastBar != null && !sameDay(lastBar.getDate(), tradeDate, current) && tradeDate.before(lastBar.getDate())) {
			return;
		}
		// Same period: widen high and low, set the close. Only a DAILY bar takes the recap's
		// cumulative volume; longer bars keep their own.
		if (lastBar != null && samePeriod(lastBar.getDate(), tradeDate, periodicite, current)) {
			lastBar.setHigh(Math.max(lastBar.getHigh(), last));
			lastBar.setLow(Math.min(lastBar.getLow(), last));
			lastBar.setClose(last);
			if (periodicite.equals(Periodicite.DAILY)) {
				lastBar.setVolume(recap.getCumulVolume());
			}
		} else {
			// Non-positive open, high or low from the recap fall back to the last price.
			double open = recap.getOpen() > 0.0 ? recap.getOpen() : last;
			double high = recap.getHigh() > 0.0 ? recap.getHigh() : last;
			double low = recap.getLow() > 0.0 ? recap.getLow() : last;
			bars.add(new Tick(tradeDate, open, high, low, last, recap.getCumulVolume()));
			// La vue qui finissait sur la barre précédente s'étend à la séance en cours.
			if (context != null && lastBar != null && lastBar.getDate().equals(context.getEndDate())) {
				context.updateDates();
			}
		}
	}

	/**
	 * Periodicities other than daily, weekly and monthly compare only the year.
	 */
	private boolean samePeriod(Date d1, Date d2, Periodicite periodicite, Stock stock) {
		if (periodicite.equals(Periodicite.DAILY)) {
			return sameDay(d1, d2, stock);
		}
		Calendar c1 = calendar(d1, stock);
		Calendar c2 = calendar(d2, stock);
		if (periodicite.equals(Periodicite.WEEKLY)) {
			return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR);
		} else if (periodicite.equals(Periodicite.MONTHLY)) {
			return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
		}
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	private boolean sameDay(Date d1, Date d2, Stock stock) {
		Calendar c1 = calendar(d1, stock);
		Calendar c2 = calendar(d2, stock);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Dates are read in the time zone of the stock's current schedule, or the JVM default without
	 * one. stock must not be null.
	 */
	private Calendar calendar(Date date, Stock stock) {
		TimeZone zone = stock.getCurrentSchedule() != null ? stock.getCurrentSchedule().getTimeZone() : TimeZone.getDefault();
		Calendar c = Calendar.getInstance(zone);
		c.setTime(date);
		return c;
	}

	// ----- Série affichée -----

	/** Les barres de la périodicité : la série affichée, ou l'historique rééchantillonné. */
	public synchronized List<Tick> getTicks(Periodicite periodicite) {
		// The displayed periodicity returns the stored list itself; any other is resampled anew on
		// each call.
		if (periodicite.equals(this.periodicite)) {
			return bars();
		}
		return resample(periodicite);
	}

	public List<Tick> getTickList(Periodicite periodicite) {
		return getTicks(periodicite);
	}

	public List<Tick> getTicksFor(Periodicite periodicite) {
		return getTicks(periodicite);
	}

	public List<Tick> ticksFor(Periodicite periodicite) {
		return getTicks(periodicite);
	}

	public List<Tick> seriesFor(Periodicite periodicite) {
		return getTicks(periodicite);
	}

	public List<Tick> getBars(Periodicite periodicite) {
		return getTicks(periodicite);
	}

	public List<Tick> getSeries(Periodicite periodicite) {
		return getTicks(periodicite);
	}

	/** Les barres de la périodicité, sous forme de série. */
	public TickSeries getCurrentTicks(Periodicite periodicite) {
		return new TickSeries(periodicite, getTicks(periodicite));
	}

	public List<Tick> getAllTicks(Periodicite periodicite) {
		return getTicks(periodicite);
	}

	public Tick getFirstCurrentTick(Periodicite periodicite) {
		List<Tick> ticks = getTicks(periodicite);
		return ticks.isEmpty() ? null : ticks.get(0);
	}

	public Tick getLastCurrentTick(Periodicite periodicite) {
		List<Tick> ticks = getTicks(periodicite);
		return ticks.isEmpty() ? null : ticks.get(ticks.size() - 1);
	}

	/** Premier cours de l'historique chargé pour la périodicité. */
	public Tick getFirstTick(Periodicite periodicite) {
		List<Tick> raw = history.seriesFor(periodicite).getTicks();
		return raw == null || raw.isEmpty() ? null : raw.get(0);
	}

	/** Dernier cours de la périodicité, lu par getTicks que les séries de calcul redéfinissent. */
	public Tick getLastTick(Periodicite periodicite) {
		List<Tick> raw = getTicks(periodicite);
		return raw == null || raw.isEmpty() ? null : raw.get(raw.size() - 1);
	}

	public synchronized Tick getTick(int index) {
		// While the flag is set and values are present, they replace the bars. Each value must be
		// a Tick for the cast, and an out-of-range index gives null.
		if (overridden && overrideValues != null) {
			return index >= 0 && index < overrideValues.size() ? (Tick) overrideValues.get(index) : null;
		}
		List<Tick> bars = bars();
		return index >= 0 && index < bars.size() ? bars.get(index) : null;
	}

	/** Les valeurs d'un indicateur (EPC) remplacent les barres tant que le drapeau est leve. */
	public synchronized void setOverridden(boolean overridden) {
		this.overridden = overridden;
	}

	public synchronized void setOverrideValues(List<?> values) {
		this.overrideValues = values;
	}

	public Tick get(int index) {
		return getTick(index);
	}

	public Tick tickAt(int index) {
		return getTick(index);
	}

	public Tick valueAt(int index) {
		return getTick(index);
	}

	public synchronized int getTickCount() {
		// Counts displayed bars, even while override values are in use.
		return bars().size();
	}

	public int getCount() {
		return getTickCount();
	}

	public int count() {
		return getTickCount();
	}

	public int getSize() {
		return getTickCount();
	}

	public int size() {
		return getTickCount();
	}

	public int tickCount() {
		return getTickCount();
	}

	/** Index de la première barre affichée. */
	public int getStartIndex(Periodicite periodicite) {
		return context != null ? context.getScale().getFirstIndex() : 0;
	}

	/**
	 * Index de la première barre de la dernière séance en intraday, 0 en données quotidiennes.
	 */
	public synchronized int indexOfPeriod(Periodicite periodicite) {
		List<Tick> ticks = getTicks(periodicite);
		Stock current = getStock();
		if (!periodicite.isIntraday() || ticks.isEmpty() || current == null) {
			return 0;
		}
		// Walks back from the last bar while the previous one falls on the same day. With bars 0
		// to 9 where 6 to 9 share the last day, this returns 6.
		Date last = ticks.get(ticks.size() - 1).getDate();
		int index = ticks.size() - 1;
		while (index > 0 && sameDay(ticks.get(index - 1).getDate(), last, current)) {
			index--;
		}
		return index;
	}

	/**
	 * Décalage entre les index de la série de la périodicité donnée et ceux de la série affichée.
	 */
	public int offsetFor(Periodicite periodicite) {
		// Zero when the periodicity is the displayed one or the other series is empty.
		if (periodicite.equals(this.periodicite)) {
			return 0;
		}
		List<Tick> other = getTicks(periodicite);
		return other.isEmpty() ? 0 : TickResampler.indexOfDate(bars(), other.get(0).getDate(), true);
	}

	/** Les barres d'une autre valeur, pour la comparer à celle du graphe. */
	public List<Tick> ticksFor(Stock other, Periodicite periodicite) {
		// The chart's own stock is served from its bars; another stock is loaded from the first
		// displayed bar's date, or from the epoch with no bars.
		if (getStock() != null && other.getId() == getStock().getId()) {
			return getTicks(periodicite);
		}
		TickStore store = new TickStore();
		List<Tick> bars = bars();
		Date from = bars.isEmpty() ? new Date(0L) : bars.get(0).getDate();
		store.loadTicks(other, from, periodicite, false, false);
		List<Tick> raw = store.seriesFor(periodicite).getTicks();
		if (raw == null || raw.isEmpty()) {
			return Collections.emptyList();
		}
		return periodicite.equals(Periodicite.DAILY) || periodicite.equals(Periodicite.UN_TICK) || periodicite.equals(Periodicite.UNE_MINUTE)
				? raw : TickResampler.resample(other, raw, periodicite);
	}

	public List<Tick> ticksFor(long stockId, Periodicite periodicite) {
		// An id that resolves to no stock gives an empty list.
		Stock other = getStock() != null && getStock().getId() == stockId ? getStock() : StockRepository.getInstance().getStockById(stockId);
		return other != null ? ticksFor(other, periodicite) : Collections.<Tick>emptyList();
	}

	/** Le stockage des cours publiés sous cet id (le graphe des indices Forex y range ses indices). */
	public synchronized TickStore findSeries(long id) {
		// Never null: the first request creates an empty store, and later ones return the same
		// store.
		return computed.computeIfAbsent(id, k -> new TickStore());
	}

	public TickStore forId(long id) {
		return findSeries(id);
	}

	/** Le graphe compare plusieurs valeurs. */
	public boolean isMultiStock() {
		return context != null && context.getStocks() != null && context.getStocks().size() > 1;
	}

	// ----- Références de cours -----

	/**
	 * Barre de la séance précédente : l'avant-dernière barre quotidienne, ou la dernière barre
	 * quotidienne antérieure à la séance en cours en intraday.
	 */
	public synchronized Tick getReferenceTick(Periodicite periodicite) {
		// Daily: the last bar is the current session, so the reference is the one before it, or
		// null with fewer than two bars.
		List<Tick> daily = periodicite.isDaily() ? getTicks(periodicite) : dailyTicks(false);
		if (daily.isEmpty()) {
			return null;
		}
		if (periodicite.isDaily()) {
			return daily.size() > 1 ? daily.get(daily.size() - 2) : null;
		}
		Tick lastIntraday = getLastCurrentTick(periodicite);
		Stock current = getStock();
		for (int i = daily.size() - 1; i >= 0; i--) {
			Tick tick = daily.get(i);
			// Intraday: the latest daily bar earlier than, and not on the day of, the last
			// intraday bar. With no intraday bar or no stock, the last daily bar.
			if (lastIntraday == null || current == null
					|| (tick.getDate().before(lastIntraday.getDate()) && !sameDay(tick.getDate(), lastIntraday.getDate(), current))) {
				return tick;
			}
		}
		return null;
	}

	private List<Tick> dailyTicks(boolean adjusted) {
		// Adjusted data come from the loaded daily history when present; otherwise, and always
		// when unadjusted, from the daily cache.
		if (adjusted) {
			List<Tick> loaded = history.seriesFor(Periodicite.DAILY).getTicks();
			if (loaded != null && !loaded.isEmpty()) {
				return loaded;
			}
		}
		Stock current = getStock();
		return current != null ? DailyTickCache.getInstance().getAllTicks(current) : Collections.<Tick>emptyList();
	}

	/**
	 * Clôture de la séance précédente, ajustée des dividendes si demandé ; 0 si inconnue.
	 */
	public double getPreviousClose(Periodicite periodicite, boolean dividends) {
		if (!periodicite.isDaily()) {
			List<Tick> daily = dailyTicks(dividends);
			Tick lastIntraday = getLastCurrentTick(periodicite);
			Stock current = getStock();
			for (int i = daily.size() - 1; i >= 0; i--) {
				Tick tick = daily.get(i);
				// Takes the latest daily close not on the last intraday bar's day; unlike
				// getReferenceTick, no earlier-date check is made.
				if (lastIntraday == null || current == null || !sameDay(tick.getDate(), lastIntraday.getDate(), current)) {
					return tick.getClose();
				}
			}
			return 0.0;
		}
		Tick reference = getReferenceTick(periodicite);
		// Zero stands for an unknown close, for both daily and intraday.
		return reference != null ? reference.getClose() : 0.0;
	}

	public double getReference(Periodicite periodicite) {
		return getPreviousClose(periodicite, false);
	}

	public double getReference(Periodicite periodicite, boolean dividends) {
		return getPreviousClose(periodicite, dividends);
	}

	/** Ouverture de la séance en cours. */
	public double getOpenPrice(Periodicite periodicite) {
		List<Tick> ticks = getTicks(periodicite);
		if (ticks.isEmpty()) {
			return 0.0;
		}
		// Daily: the last bar is the current session. Intraday: the first bar of the last session.
		if (periodicite.isDaily()) {
			return ticks.get(ticks.size() - 1).getOpen();
		}
		return ticks.get(indexOfPeriod(periodicite)).getOpen();
	}

	// ----- Temps réel -----

	public List<Recap> getRecaps() {
		// The live list is returned, not a copy; clearRecaps empties it for every holder.
		return recaps;
	}

	public void clearRecaps() {
		recaps.clear();
	}
}
