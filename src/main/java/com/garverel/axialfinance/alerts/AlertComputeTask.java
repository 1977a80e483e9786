/*
 * Refreshes the alert rows of the configured stocks on a background thread. runTask walks the
 * stock list in order, reports progress per stock, and reuses the StockRow held in the
 * dispatcher's shared map or creates one, then decides whether that row is stale. A stale row, or
 * a recompute flag set by configure, clears and refills the row's support/resistance, graphic,
 * indicator, signal and rule alert lists; the last three are preceded by evaluateStock, which
 * loads ticks. configure should run before runTask, and firstRun forces those last three steps for
 * every stock on the first pass.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickDataLoader;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.SupportResistanceDao;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.rules.PeriodValidator;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.conditions.EmptySignal;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.commun.b.ThreadService;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Background task computing alerts for a list of stocks.
 */
public class AlertComputeTask extends ThreadService {

	/**
	 * Defaults to empty, so a run before configure processes nothing; configure must not pass
	 * null, since runTask calls size() on it.
	 */
	private List<Stock> stocks = new ArrayList<Stock>();
	private Periodicite periodicity = Periodicite.DAILY;
	/**
	 * A null date means each row takes the date of its stock's last cached daily tick.
	 */
	private Date date = new Date();
	private boolean recomputeRes;
	private boolean recomputeGraphics;
	private TickDataLoader tickLoader = new TickDataLoader();

	private Indicateur indicateur;
	private Signal3 signal;
	private Strategy2 rule;

	/**
	 * True until the first runTask ends, forcing the indicator, signal and rule steps even for
	 * rows that are not stale.
	 */
	private boolean firstRun = true;

	@Override
	public String getName() {
		return "Alertes de Aide au trading";
	}

	public void configure(List<Stock> stocks, Date date, Periodicite periodicity, boolean recomputeRes, boolean recomputeGraphics,
			Indicateur indicateur, Signal3 signal, Strategy2 rule) {
		this.stocks = stocks;
		this.date = date;
		this.periodicity = periodicity;
		this.recomputeRes = recomputeRes;
		this.recomputeGraphics = recomputeGraphics;
		this.indicateur = indicateur;
		this.signal = signal;
		this.rule = rule;
	}

	@Override
	public void runTask() throws Exception {
		// The shared map is updated in place and handed back to the dispatcher at the end.
		Map<Long, StockRow> resultats = EventDispatcher.getInstance().getStocksById();
		try {
			for (int i = 0; i < stocks.size(); i++) {
				Stock s = stocks.get(i);

				// The progress position is 1-based: the first stock reports 1.
				EventDispatcher.getInstance().notifyStockChanged(this, s, i + 1);

				StockRow sa = resultats.get(s.getId());
				boolean recomputeStock = false;
				// A new row is always stale; an existing one is stale only when the periodicity
				// changed or an explicit date differs from the row's date.
				if (sa == null) {
					sa = new StockRow();
					sa.setStock(s);
					sa.setPeriodicity(periodicity);
					recomputeStock = true;
				} else {
					if ((sa.getPeriodicity() != periodicity || (date != null && !sa.getDate().equals(date)))) {
						recomputeStock = true;
					}
				}

				if (date == null) {
					// Without a cached tick the row gets the current time and its status is left
					// as it was.
					Tick lastTick = DailyTickCache.getInstance().getLastTick(sa.getStock());
					if (lastTick != null) {
						sa.setStatus(1);
						sa.setDate(lastTick.getDate());
					} else {
						sa.setDate(new Date());
					}
				} else {
					sa.setStatus(2);
					sa.setDate(date);
				}

				// Set after the staleness check, so the next run compares against this
				// periodicity.
				sa.setPeriodicity(periodicity);

				if (recomputeRes || recomputeStock) {
					// Each list is cleared before refilling, so repeated runs do not accumulate
					// duplicate entries.
					sa.getIndicators().clear();
					addListAlerts(sa);
				}
				if (recomputeGraphics || recomputeStock) {
					sa.getAlerts().clear();
					addGraphiqueAlerts(sa);
				}
				// A bare EmptySignal does not count as a signal here; ticks are loaded before the
				// three steps below, which test the same conditions.
				if ((indicateur != null || (signal != null && (!(signal instanceof EmptySignal))) || rule != null)
						&& (recomputeStock || firstRun)) {
					evaluateStock(s, periodicity, sa.getDate());
				}

				if (indicateur != null && (recomputeStock || firstRun)) {
					sa.getThresholds().clear();
					new IndicatorSignalCalculator().addIndicatorSignal(indicateur, sa);
				}
				if (signal != null && (!(signal instanceof EmptySignal)) && (recomputeStock || firstRun)) {
					sa.getSupportAlerts().clear();
					new SignalEvaluator().addSignal(signal, sa);
				}
				if (rule != null && (recomputeStock || firstRun)) {
					sa.getGraphAlerts().clear();
					new RuleAlertChecker().addIfTriggered(rule, sa);
				}

				resultats.put(s.getId(), sa);
			}
		} finally {
			// In finally, so rows processed before an exception are still published and the forced
			// first pass ends anyway.
			EventDispatcher.getInstance().updateStocks(this, resultats);
			firstRun = false;
		}
	}

	/**
	 * Sets up the evaluation context for the stock and loads its ticks up to endDate, then loads
	 * ticks for every other stock that the indicator, signal or rule references; their end date is
	 * the period end computed for the first stock in ID-comparator order.
	 */
	private void evaluateStock(Stock s, Periodicite periodicity, Date endDate) {
		TickLookup lookup = new TickLookup();
		TickStore store = new TickStore();
		ContexteEvaluation.init(3, s, lookup, store, periodicity, endDate);

		tickLoader.load(s, store, periodicity, false, endDate);

		Set<Stock> stocks = getStocksToEvaluate();
		if (stocks.size() > 0) {
			Stock sRef = stocks.iterator().next();
			tickLoader.loadAll(stocks, periodicity, false, DateHelper.periodEnd(sRef, endDate, periodicity));
		}
	}

	@SuppressWarnings("unchecked")
	private void addListAlerts(StockRow sa) {
		List<ResSup> listResSup = SupportResistanceDao.getInstance().loadResSupByStock(sa.getStock().getId());
		new CrossingDetector().fillRows(listResSup, sa);
	}

	private void addGraphiqueAlerts(StockRow sa) {
		List<ObjetGraphique> listObjets = GraphicCache.getInstance().getAllObjects(sa.getStock());
		for (ObjetGraphique ob : listObjets) {
			if (ob.isAlertActive()) {
				new GraphicAlertChecker().fillRows(ob, sa);
			}
		}
	}

	/**
	 * The ID-comparator TreeSet merges a stock referenced by several sources into one entry.
	 */
	private Set<Stock> getStocksToEvaluate() {
		// on retrouve la liste des stocks necessitant un chargement des ticks
		// pour l'evaluation
		Set<Stock> stocks = new TreeSet<Stock>(Stock.ID_COMPARATOR);
		if (indicateur != null) {
			stocks.addAll(IndicatorParams.stocksFromParams(IndicatorParams.loadAlertParams(), indicateur.getArrayParams()));
		}
		if (signal != null) {
			stocks.addAll(IndicatorParams.stocksFromParams(IndicatorParams.paramsFromDefinitions(signal.getArrayParams()), signal.getArrayParams()));
		}
		if (rule != null) {
			stocks.addAll(PeriodValidator.getReferencedStocks(rule));
		}
		return stocks;
	}
}
