/*
 * Runs a screening rule over the stocks in a ScreenerWindow on a daemon Timer and keeps the stocks
 * that satisfy it. Each pass sorts the kept stocks by the chosen column and replaces the model's
 * synchronized recap list with them. The pass also records which stocks entered the list since the
 * previous pass. start() reloads the stock set, which begins asynchronous tick loading, then
 * schedules the task: after 500 ms, then every intervalMs. stop() cancels the timer, and
 * setPaused() skips passes without cancelling it. The rule is looked up in RuleRegistry by the
 * model's list type on every pass. The timer thread writes the model's recaps and indicator
 * values, so readers elsewhere see them change between passes.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickSeries;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.rules.PeriodValidator;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.logging.Logger;

public class ScreenerRunner {

  private ScreenerWindow settings;
  private ScreenerListener listener;
  private ScreenerPanel callback;
  private Timer timer;
  /**
   * Period of the timer, in milliseconds, between the starts of two passes.
   */
  private int intervalMs = 2000;
  private boolean running;
  /**
   * Result count of the previous pass. Starting at -1 means an empty first pass is still logged.
   */
  private int lastCount = -1;
  private boolean paused;
  /**
   * Single lookup state reused by every ContexteEvaluation.init call in this runner.
   */
  private TickLookup evalState;
  /**
   * Maps stock id to the value used when sorting by the last-price or indicator column. It is
   * cleared and refilled on every pass.
   */
  private Map<Long, Double> closeChanges = Collections.synchronizedMap(new HashMap<Long, Double>());
  private Set<Stock> stocks = new HashSet<Stock>();
  private Set<Recap> previousRecaps = new HashSet<>();
  private Set<Recap> newRecaps = new HashSet<>();
  /**
   * Passed to QuoteSeriesManager.setAdjustEnabled for every stock evaluated.
   */
  private boolean reloadBars = true;

  private Logger logger = Logger.getLogger(getClass().getName());

  public ScreenerRunner(ScreenerWindow settings, ScreenerListener listener) {
    this.settings = settings;
    this.listener = listener;
    this.evalState = new TickLookup();
  }

  public void setCallback(ScreenerPanel callback) {
    this.callback = callback;
  }

  public void start() {
    // A cancelled Timer cannot be reused, so any earlier timer is cancelled and a new one is
    // created each time.
    if (timer != null)
      timer.cancel();
    logger.info("Start ScreenerRunner " + describe());
    running = true;
    paused = false;
    lastCount = -1;
    // Runs on the caller's thread before scheduling, so the stock loading has begun before the
    // first pass.
    refreshStocks();
    // The timer thread is a daemon and does not keep the JVM alive.
    timer = new Timer("ScreenerRunner", true);
    timer.scheduleAtFixedRate(new ScreenerTimerTask(), 500, intervalMs);
  }

  public void stop() {
    running = false;
    if (timer != null) {
      logger.info("Stop ScreenerRunner : id = " + settings.getId());
      timer.cancel();
    }
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  private class ScreenerTimerTask extends TimerTask {

    @Override
    public void run() {
      // While paused, the evaluation and the listener notification are both skipped. The timer
      // keeps firing.
      if (!paused) {
        runScreener();
        if (listener != null)
          listener.onResultsRefreshed();
      }
    }
  }

  /**
   * Returns the set built by the latest pass. Each pass replaces the set rather than changing it.
   */
  public Set<Recap> getNewRecaps() {
    return newRecaps;
  }

  private void runScreener() {
    List<Recap> recaps = new ArrayList<>();

    Strategy2 strategy = RuleRegistry.getInstance().getRule(String.valueOf(settings.getListType()));
    // Without a rule, the pass returns early and the previous results stay in place.
    if (strategy == null)
      return;
    boolean strict = settings.isInStoredSelection();
    // Iterates over a copy, so changes to the model's recaps during the pass do not break the
    // loop.
    for (Recap r : new ArrayList<>(settings.getRecaps())) {
      Stock s = r.getStock();
      TickStore store = QuoteSeriesManager.getInstance().getSeries(s.getId());
      QuoteSeriesManager.getInstance().setAdjustEnabled(reloadBars);
      if (store == null) {
        continue;
      }

      ChartState etatJour = QuoteSeriesManager.getInstance().getStatus(s, Periodicite.DAILY);
      ChartState etatMinute = QuoteSeriesManager.getInstance().getStatus(s, Periodicite.UNE_MINUTE);
      // A stock is skipped until the base series for the period is loaded: the daily series for
      // daily periods, the one-minute series for intraday periods.
      if (!((settings.getPeriod().isDaily() && etatJour != null && etatJour.isLoaded())
          || (settings.getPeriod().isIntraday() && etatMinute != null && etatMinute.isLoaded()))) {
        continue;
      }

      ensureSeries(s, store, settings.getPeriod());
      // After today's open, a match also requires the last bar to belong to the current session.
      // Before the open, the rule is tested on the last bar alone.
      if (TradingCalendar.isAfterOpen(s, new Date())) {
        if (matchesRuleToday(strategy, s, store)) {
          recaps.add(RecapRepository.getInstance().getRecap(s));
        }
      } else {
        if (matchesRule(strategy, s, store)) {
          recaps.add(RecapRepository.getInstance().getRecap(s));
        }
      }
    }
    // Logs only when the result first becomes empty, not on every empty pass.
    if (recaps.isEmpty() && lastCount != 0) {
      logger.info("Aucune valeur sortant du screener " + settings.getId());
    }
    lastCount = recaps.size();
    if (strict) {
      updateIndicatorValues(recaps);
    }
    closeChanges.clear();
    // When sorting by indicator without a stored selection, the indicator map is copied as earlier
    // passes left it.
    if (settings.getSortColumn() == RecapColumns.lastColumn.getId()) {
      recordPriceChanges(recaps);
    } else if (settings.getSortColumn() == RecapColumns.indicatorColumn.getId()) {
      closeChanges.putAll(settings.getIndicatorValues());
    }
    // The numeric columns sort in descending order. For example, a close change of 0.03 against
    // 0.01 gives dif > 0, so r1 comes first. Any other column sorts by stock name.
    recaps.sort((Recap r1, Recap r2) -> {
      if (settings.getSortColumn() == RecapColumns.varCloseColumn.getId()) {
        double dif = r1.getPcEcartClose() - r2.getPcEcartClose();
        return dif > 0 ? -1 : dif < 0 ? 1 : 0;
      }
      if (settings.getSortColumn() == RecapColumns.varOpenColumn.getId()) {
        double dif = r1.getPcEcartOpen() - r2.getPcEcartOpen();
        return dif > 0 ? -1 : dif < 0 ? 1 : 0;
      }
      if (settings.getSortColumn() == RecapColumns.lastColumn.getId()
          || settings.getSortColumn() == RecapColumns.indicatorColumn.getId()) {
        Double val1 = closeChanges.get(r1.getStock().getId());
        Double val2 = closeChanges.get(r2.getStock().getId());
        // If either stock has no recorded value, the pair counts as equal.
        boolean isNumbers = val1 != null & val2 != null;
        if (isNumbers) {
          return val1.doubleValue() > val2.doubleValue() ? -1 : val1.doubleValue() < val2.doubleValue() ? 1 : 0;
        }
        return 0;
      }
      if (settings.getSortColumn() == RecapColumns.volumeColumn.getId()) {
        double a = r1.getCumulVolume();
        double b = r2.getCumulVolume();
        return a > b ? -1 : a < b ? 1 : 0;
      }
      return Stock.NAME_COMPARATOR.compare(r1.getStock(), r2.getStock());
    });
    // The list is snapshotted before the replacement. New entries are judged by stock id against
    // the old list. The list is then cleared and refilled in place, so holders of the list keep a
    // valid reference.
    previousRecaps = toRecapSet(settings.getSynchronizedRecaps());
    newRecaps = newlyPassing(settings.getSynchronizedRecaps(), recaps);
    settings.getSynchronizedRecaps().clear();
    settings.getSynchronizedRecaps().addAll(recaps);
  }

  /**
   * Returns false if the period series is empty or missing, or if its last bar is not in the
   * current session. Any exception thrown by the rule also counts as no match.
   */
  private boolean matchesRuleToday(Strategy2 strategy, Stock stock, TickStore store) {
    List<Tick> ticks = new ArrayList<>(store.getSeries(settings.getPeriod()).getTicks());
    if (ticks.isEmpty())
      return false;

    TickSeries ts = store.seriesFor(settings.getPeriod());
    if (ts == null)
      return false;
    if (ts.getTicks().isEmpty())
      return false;
    Tick lastConso = ts.getTicks().get(ts.getTicks().size() - 1);
    if (!isSameSession(stock, lastConso.getDate()))
      return false;

    Date lastDate = (ticks.get(ticks.size() - 1)).getDate();
    // The evaluation context is set for the stock at the date of its last bar before the rule is
    // tested.
    ContexteEvaluation.init(3, stock, evalState, store, settings.getPeriod(), lastDate)
        .setMapParamStockTickContainers(((StockTickCache)ContexteBourse.get("ParamStockRepository")).getTicksByStock());
    try {
      return (strategy != null) && strategy.isSatisfied();
    } catch (Exception e) {
      return false;
    }
  }

  private boolean matchesRule(Strategy2 strategy, Stock stock, TickStore store) {
    List<Tick> ticks = new ArrayList<>(store.getSeries(settings.getPeriod()).getTicks());
    if (ticks.isEmpty()) {
      return false;
    }
    Date lastDate = ticks.get(ticks.size() - 1).getDate();
    ContexteEvaluation.init(3, stock, evalState, store, settings.getPeriod(), lastDate)
        .setMapParamStockTickContainers(((StockTickCache)ContexteBourse.get("ParamStockRepository")).getTicksByStock());
    try {
      return (strategy != null) && strategy.isSatisfied();
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The caller passes the screener period as the fallback, so a missing series is resampled from
   * the fallback's ticks and stored under that same period.
   */
  private void ensureSeries(Stock stock, TickStore store, Periodicite fallbackPeriodicite) {
    // recrée la série si besoin
    TickSeries series = store.getSeriesMap().get(settings.getPeriod());
    if (series == null) {
      List<Tick> ticks = TickResampler.resample(stock, store.seriesFor(fallbackPeriodicite).getTicks(),
          fallbackPeriodicite);
      store.storeTicks(ticks, fallbackPeriodicite);
    }
  }

  private void recordPriceChanges(List<Recap> recaps) {
    for (Recap recap : recaps) {
      Stock st = recap.getStock();
      List<Tick> ticks = loadTicks(st, settings.getPeriod());
      if (ticks.size() > 1) {
        Tick last = ticks.get(ticks.size() - 1);
        Tick previous = ticks.get(ticks.size() - 2);
        // The fractional change between the last two closes: a previous close of 50 and a last
        // close of 51 give 0.02. A previous close of zero gives an infinite or NaN double, not an
        // exception.
        double pc = (last.getClose() - previous.getClose()) / previous.getClose();
        closeChanges.put(st.getId(), pc);
      } else {
        closeChanges.put(st.getId(), 0.0);
      }
    }
  }

  private void updateIndicatorValues(List<Recap> recaps) {
    Map<Long, Double> values = settings.getIndicatorValues();
    // The model's map is emptied first. With no indicator set, it stays empty.
    values.clear();
    if (settings.getIndicator() != null) {
      for (Recap recap : recaps) {
        Stock st = recap.getStock();
        List<Tick> ticks = loadTicks(st, settings.getPeriod());
        if (!ticks.isEmpty()) {
          Tick last = ticks.get(ticks.size() - 1);
          double val = evaluateIndicator(st, QuoteSeriesManager.getInstance().getSeries(st.getId()),
              settings.getIndicator(), last.getDate(), settings.getPeriod());
          values.put(st.getId(), val);
        } else {
          values.put(st.getId(), 0.0);
        }
      }
    }
  }

  /**
   * When the period's tick list is null, it is resampled from the one-minute series, stored, and
   * returned. A stock with no store gets a new empty list.
   */
  private List<Tick> loadTicks(Stock stock, Periodicite periodStock) {
    TickStore store = QuoteSeriesManager.getInstance().getSeries(stock.getId());
    if (store != null) {
      List<Tick> history = store.getSeries(settings.getPeriod()).getTicks();
      if (history == null) {
        history = TickResampler.resample(stock, store.getSeries(Periodicite.UNE_MINUTE).getTicks(), periodStock);
        store.storeTicks(history, periodStock);
      }
      return history;
    }
    return new ArrayList<Tick>();
  }

  /**
   * Evaluates the indicator at offset 0 with the model's parameters. An ArithmeticException is
   * printed and yields 0. Any other exception propagates to the caller.
   */
  private double evaluateIndicator(Stock stock, TickStore store, Indicateur indicateur, Date date,
      Periodicite periodStock) {
    ContexteEvaluation.init(3, stock, evalState, store, periodStock, date);
    Parametres params = settings.getParameters();
    double val = 0;
    try {
      val = indicateur.evaluate(0, params);
    } catch (ArithmeticException e) {
      e.printStackTrace();
    }
    return val;
  }

  private boolean isSameSession(Stock stock, Date date) {
    // Intraday bars are compared by calendar day in the stock's schedule time zone. Before today's
    // open, the reference day is that of the session open returned for now. For example, a bar
    // from yesterday afternoon checked this morning before the open is compared with the last
    // session's day.
    if (settings.getPeriod().isIntraday()) {
      Calendar ticDate = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
      ticDate.setTime(date);
      Calendar previousDate = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
      if (TradingCalendar.isBeforeOpen(stock, new Date())) {
        Date lastSessionOpen = TradingCalendar.getSessionOpen(stock, previousDate.getTime(), false);
        Calendar openCal = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        openCal.setTime(lastSessionOpen);
        return DateHelper.truncateToDay(ticDate).equals(DateHelper.truncateToDay(openCal));
      } else {
        return DateHelper.truncateToDay(ticDate).equals(DateHelper.truncateToDay(previousDate));
      }

    } else {
      // Daily bars are compared with today's date in the JVM default time zone.
      Calendar ticDate = Calendar.getInstance();
      ticDate.setTime(date);
      Calendar previousDate = Calendar.getInstance();
      return DateHelper.truncateToDay(ticDate).equals(DateHelper.truncateToDay(previousDate));
    }

  }

  private Set<Recap> toRecapSet(List<Recap> recaps) {
    return new HashSet<>(recaps);
  }

  /**
   * Matches by stock id, not by Recap equality. A stock counts as new when no recap in the
   * previous list refers to it.
   */
  private Set<Recap> newlyPassing(List<Recap> previousRecaps, List<Recap> currentRecaps) {
    Set<Recap> fresh = new HashSet<>();
    for (Recap current : currentRecaps) {
      if (!containsStock(previousRecaps, current)) {
        fresh.add(current);
      }
    }
    return fresh;
  }

  /**
   * True when any stock id in the latest new set is absent from the snapshot taken before that
   * pass. For example, new set {7, 9} and previous set {9} give true.
   */
  public boolean hasNewRecaps() {
    TreeSet<Long> ts = new TreeSet<>();
    for (Recap r : newRecaps) {
      ts.add(r.getStock().getId());
    }
    for (Recap r : previousRecaps) {
      ts.remove(r.getStock().getId());
    }
    return !ts.isEmpty();
  }

  private boolean containsStock(List<Recap> recaps, Recap candidate) {
    for (Recap existing : recaps) {
      if (existing.getStock().getId() == candidate.getStock().getId()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The set is emptied even when no rule is found, so an unknown list type leaves no stocks.
   */
  public void refreshStocks() {
    stocks.clear();
    Strategy2 rule = RuleRegistry.getInstance().getRule(String.valueOf(settings.getListType()));

    if (rule != null) {
      stocks = PeriodValidator.stocksMatching(rule);

      if (!stocks.isEmpty()) {
        ((StockTickCache) ContexteBourse.get("ParamStockRepository")).loadStocksAsync(stocks);
        for (Stock s : stocks) {
          boolean priseEnCompteDuJour = settings.getPeriod().isIntraday();
          ((StockTickCache) ContexteBourse.get("ParamStockRepository")).onStockChanged(s, true, priseEnCompteDuJour);
        }

      }

    }

  }


  /**
   * Builds the label for the start log. The rule tag and the source name fall back to "?" when not
   * found. An index source is named after the stock linked to it.
   */
  private String describe() {
    String regleLabel = "?";
    Strategy2 rule = RuleRegistry.getInstance().getRule(String.valueOf(settings.getListType()));
    if (rule != null) {
      regleLabel = rule.getTag();
    }

    String source = "?";
    switch (settings.getSourceType()) {
      case 0:
        ListePerso liste = new ListePersoDao().findById(settings.getSourceId());
        if (liste != null)
          source = liste.getNom();
        break;
      case 1:
        Index index = IndexRepository.getInstance().getIndex((int) settings.getSourceId());
        if (index != null && index.getStockId() != null) {
          Stock stock = StockRepository.getInstance().getStockById(index.getStockId());
          if (stock != null)
            source = stock.getName();
        }
        break;
      case 2:
        Segment segment = SegmentCache.getInstance().getSegment((int) settings.getSourceId());
        if (segment != null)
          source = segment.getNom();
        break;
    }

    return " " + settings.getId() 
        + "  regle:" + regleLabel
        + "  " + settings.getPeriod() 
        + "  nomListe:" + source;
  }
  
}
