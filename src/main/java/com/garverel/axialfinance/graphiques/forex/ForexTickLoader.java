package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickSeries;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.downloads.AbstractTickDownloader;
import com.garverel.axialfinance.downloads.IntradayTickDownloader;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.palmares.ChartState;
import com.garverel.axialfinance.graphiques.palmares.LoadState;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the daily and intraday ticks of stocks: loads them and keeps them up
 * to date with the streaming events. The class has a single instance.
 */
public class ForexTickLoader implements StreamingListener {

  // Tick stores by stock id
  private Map<Long,TickStore> tickContainers = new ConcurrentHashMap<Long,TickStore>();
  // Load states by stock id
  private Map<Long,ChartState> dailyStates = new ConcurrentHashMap<Long,ChartState>();
  /**
   * Daily states are kept apart from the others. Any periodicity whose isDaily() is false is
   * stored in this map.
   */
  private Map<Long,ChartState> intradayStates = new ConcurrentHashMap<Long,ChartState>();

  /**
   * Looked up by name when the single instance is built. A component of another type makes the
   * cast fail during class initialization.
   */
  private AbstractTickDownloader dailyHistory = (AbstractTickDownloader) ContexteBourse
      .getComponentManager().getComponent("histo.daily");
  private IntradayTickDownloader intradayHistory = (IntradayTickDownloader) ContexteBourse
      .getComponentManager().getComponent("histo.intraday");

  /**
   * Listeners are always called with this loader as the source.
   */
  private List<StreamingDataListener> listeners = new ArrayList<StreamingDataListener>();

  /**
   * One periodicity per option id: a second putPeriodicity with the same id replaces the first.
   */
  private Map<Integer,Periodicite> periodicities = new HashMap<Integer,Periodicite>();
  /**
   * Built eagerly. The constructor registers with StreamingDispatcher, so touching this class also
   * fetches the dispatcher.
   */
  private static ForexTickLoader instance = new ForexTickLoader();
  private Logger logger = Logger.getLogger(getClass().getName());

  public static ForexTickLoader getInstance() {
    return instance;
  }

  /**
   * Runs once, while the class is initialised; nothing in this class removes the instance from the
   * dispatcher.
   */
  private ForexTickLoader() {
    // c'est juste pour le streaming
    StreamingDispatcher.getInstance().addEventListener(this);
  }

  public void addListener(StreamingDataListener l) {
    listeners.add(l);
  }

  public void removeListener(StreamingDataListener l) {
    listeners.remove(l);
  }

  /**
   * Synchronized so that two callers for the same id never get two different stores. The result is
   * never null.
   */
  public synchronized TickStore getTickContainer(long stockID) {
    // Lookup and insert both run under the loader's lock; the concurrent map alone would not stop
    // two threads from each creating a store for one id.
    TickStore tickStore = tickContainers.get(stockID);
    if (tickStore == null) {
      tickStore = new TickStore();
      tickContainers.put(stockID, tickStore);
    }
    return tickStore;
  }

  public void putPeriodicity(int optionID, Periodicite periodicite) {
    periodicities.put(optionID, periodicite);
  }

  /**
   * Only later merges are affected; ticks already stored for that periodicity stay in the stores.
   */
  public void removePeriodicity(int optionID) {
    periodicities.remove(optionID);
  }

  /**
   * Resets the states to EMPTY but keeps the tick stores. loadStocks only checks the daily map, so
   * only clearing the daily states makes it load a stock again.
   */
  public void clearStates(Periodicite periodicite) {
    Iterator<ChartState> iter;
    // A periodicity that is neither daily nor intraday walks the intraday map but resets nothing.
    // States are reset in place, so the ChartState objects stay in the maps.
    if (periodicite.isDaily()) {
      iter = dailyStates.values().iterator();
    }
    else {
      iter = intradayStates.values().iterator();
    }

    while (iter.hasNext()) {
      ChartState state = iter.next();

      if (periodicite.isDaily()) {
        state.setState(LoadState.EMPTY);
      }
      else if (periodicite.isIntraday()) {
        state.setState(LoadState.EMPTY);
      }

    }
  }

  /**
   * Loads the ticks of the stocks not loaded yet. The Ticks are stored and can
   * be retrieved with {@link #getTickContainer(long)}
   * 
   * @param stocks
   * @param userStates
   */
  public synchronized void loadStocks(Set<Stock> stocks, List<Date> userStates) {
    // Keeps only stocks with no daily state or an EMPTY one. Stocks that are loading or loaded are
    // skipped.
    final Set<Stock> toLoad = selectStocksToLoad(stocks);

    // Each loading call starts two threads and returns at once. The loading work runs after this
    // method's lock is released, so synchronized does not cover it.
    if (!toLoad.isEmpty()) {

      for (Iterator<Stock> it = toLoad.iterator(); it.hasNext();) {
        Stock stock = it.next();

        // Marked LOADING before the threads start. A second call in the meantime then skips these
        // stocks, and streaming events are not merged into them until they reach LOADED.
        setLoadState(stock, Periodicite.DAILY, LoadState.LOADING);
        setLoadState(stock, Periodicite.UNE_MINUTE, LoadState.LOADING);
      }

      // Daily load
      new Thread("load.forex.daily") {
        @Override
        public void run() {
          // Locally cached daily ticks come first (PRE_LOADED), then the downloaded history
          // (LOADED). Listeners are called on this worker thread.
          preloadDaily(toLoad);
          // One notice for the whole batch, sent only after every stock has been preloaded.
          notifyStates(Periodicite.DAILY, LoadState.PRE_LOADED);

          finishDailyLoad(toLoad);
          notifyStates(Periodicite.DAILY, LoadState.LOADED);
        };
      }.start();

      // Intraday load
      new Thread("load.forex.intra") {
        @Override
        public void run() {
          // userStates must hold at least one date, because its first date is the start of the
          // stored minutes read back. An empty list throws inside this thread.
          loadPeriodicity(toLoad, Periodicite.UNE_MINUTE, userStates);
          // This PRE_LOADED notice is sent while the minute states of these stocks are still
          // LOADING; nothing in this step changes them.
          notifyStates(Periodicite.UNE_MINUTE, LoadState.PRE_LOADED);

          // false means only the trading days since the last stored minute bar are downloaded.
          loadIntradayTicks(toLoad, userStates, false);
          notifyStates(Periodicite.UNE_MINUTE, LoadState.LOADED);
        };
      }.start();

    }
    else {
      // No stock needs loading, so listeners get a reset instead of load notifications.
      notifyReset();
    }
  }

  /**
   * Recharge les donnees daily et intra des stocks, l'intra sur toute la
   * plage de userStates
   * 
   * @param stocks
   * @param userStates
   */
  public synchronized void reloadStocks(Set<Stock> stocks, List<Date> userStates) {
    // Unlike loadStocks, every given stock is reloaded whatever its state. There is no cache
    // phase, and the minutes cover the whole userStates range.
    for (Iterator<Stock> it = stocks.iterator(); it.hasNext();) {
      Stock stock = it.next();

      setLoadState(stock, Periodicite.DAILY, LoadState.LOADING);
      setLoadState(stock, Periodicite.UNE_MINUTE, LoadState.LOADING);
    }

    // Both threads read the caller's set directly, so changing it after the call changes what is
    // reloaded.
    new Thread("load.forex.daily") {
      @Override
      public void run() {
        // There is no cache read on a reload, so listeners get no PRE_LOADED notice.
        finishDailyLoad(stocks);
        notifyStates(Periodicite.DAILY, LoadState.LOADED);
      };
    }.start();

    new Thread("load.forex.intra") {
      @Override
      public void run() {
        loadIntradayTicks(stocks, userStates, true);
        notifyStates(Periodicite.UNE_MINUTE, LoadState.LOADED);
      };
    }.start();

  }

  /** Ecoute streaming service */
  @Override
  public void processEvent(StreamingEvent event) {
    // Listeners get every "LastTick!" event. The tick stores are updated only for periodicities in
    // the LOADED state, so events that arrive during LOADING or PRE_LOADED are not merged.
    if (event.isTopic("LastTick!")) {

      // Listeners run before the stores are updated, so during the callback the stores do not yet
      // hold this event.
      notifyListeners(event);

      // Daily
      if (isLoaded(event.getStock().getId(), Periodicite.DAILY)) {
        updateDaily(event.getRecap());
      }

      // Minute
      if (isLoaded(event.getStock().getId(), Periodicite.UNE_MINUTE)) {
        updateIntraday(event.getTrade());
      }
    }
  }

  private void preloadDaily(Set<Stock> stocks) {
    for (Iterator<Stock> sit = stocks.iterator(); sit.hasNext();) {
      Stock stock = sit.next();

      List<Tick> ticks = DailyTickCache.getInstance().getAllTicks(stock);
      this.getTickContainer(stock.getId()).storeTicks(ticks, Periodicite.DAILY);

      // Each stock moves from LOADING to PRE_LOADED as soon as its cache is read, before the batch
      // notice goes out.
      setLoadState(stock, Periodicite.DAILY, LoadState.PRE_LOADED);
    }
  }

  private void loadPeriodicity(Set<Stock> stocks, Periodicite periodicite, List<Date> userStates) {
    for (Iterator<Stock> sit = stocks.iterator(); sit.hasNext();) {
      Stock stock = sit.next();

      // Every stored minute since the first user date is read back. periodicite only chooses the
      // series the ticks go into.
      List<Tick> ticks = IntradayTickStore.getInstance().getTicksSince(stock, userStates.get(0));
      this.getTickContainer(stock.getId()).storeTicks(ticks, periodicite);
    }
  }

  private void finishDailyLoad(Set<Stock> stocks) {
    for (Iterator<Stock> sit = stocks.iterator(); sit.hasNext();) {
      Stock stock = sit.next();

      loadDailyHistory(stock);
      // Set to LOADED even when the download failed, because loadDailyHistory catches and only
      // logs its exceptions.
      setLoadState(stock, LoadState.LOADED, Periodicite.DAILY);
    }
  }

  /**
   * Ajoute les donnees les plus recentes
   * 
   * @param stocks
   * @param userStates
   * @param fullDownload si vrai, toute la plage de userStates est telechargee,
   *          sinon seulement les jours depuis la derniere barre connue
   */
  private void loadIntradayTicks(Set<Stock> stocks, List<Date> userStates, boolean fullDownload) {
    for (Iterator<Stock> sit = stocks.iterator(); sit.hasNext();) {
      Stock stock = sit.next();

      loadIntradayHistory(stock, userStates, fullDownload);
      // Set to LOADED even on failure, because loadIntradayHistory catches and logs its
      // exceptions.
      setLoadState(stock, LoadState.LOADED, Periodicite.UNE_MINUTE);
    }
  }

  // On met en place dans daily et les series plus longues
  private void updateDaily(Recap recap) {
    // DAILY is merged first, then every other daily-type periodicity registered with
    // putPeriodicity.
    mergeRecap(recap, Periodicite.DAILY);

    // Les autres aussi
    Set<Periodicite> periods = findExtraPeriodicities(Periodicite.DAILY);
    for (Periodicite period : periods) {
      mergeRecap(recap, period);
    }
  }

  private void updateIntraday(Trade trade) {
    mergeTrade(trade, Periodicite.UNE_MINUTE);

    // Les autres aussi
    Set<Periodicite> periods = findExtraPeriodicities(Periodicite.UNE_MINUTE);
    for (Periodicite period : periods) {
      mergeTrade(trade, period);
    }
  }

  // ---------------- Accessoires pour notifier les listeners
  // --------------------
  private void notifyListeners(StreamingEvent event) {
    // For safety, make a copy
    List<StreamingDataListener> list = new ArrayList<StreamingDataListener>(listeners);
    // Iterating a copy lets a listener add or remove listeners during the callback without a
    // ConcurrentModificationException.
    for (StreamingDataListener l : list) {
      l.onStreamingEvent(this, event);
    }
  }

  /**
   * Only the periodicity and the state are passed, not which stocks were loaded.
   */
  private void notifyStates(Periodicite periodicite, LoadState state) {
    List<StreamingDataListener> list = new ArrayList<StreamingDataListener>(listeners);
    for (StreamingDataListener l : list) {
      l.onTicksLoaded(this, periodicite, state);
    }
  }

  private void notifyReset() {
    List<StreamingDataListener> list = new ArrayList<StreamingDataListener>(listeners);
    for (StreamingDataListener l : list) {
      l.onReset(this);
    }
  }

  /**
   * Recalcule la serie de la periodicite donnee pour chaque stock et la place
   * dans son {@link TickStore}. Sans effet pour DAILY et UNE_MINUTE.
   * 
   * @param stocks
   * @param periodicity
   */
  public synchronized void refreshTicks(Set<Stock> stocks, Periodicite periodicity) {
    // DAILY and UNE_MINUTE are not recomputed
    if ((periodicity.isIntraday() && (periodicity != Periodicite.UNE_MINUTE))
        || (periodicity.isDaily() && (periodicity != Periodicite.DAILY))) {
      // Reached only for a periodicity that is intraday or daily and is neither UNE_MINUTE nor
      // DAILY; any other one leaves the stores untouched.
      for (Iterator<Stock> it = stocks.iterator(); it.hasNext();) {
        Stock stock = it.next();

        // The resampling below reads this store's series for the same periodicity, not the DAILY
        // or UNE_MINUTE series.
        TickStore tickStore = this.getTickContainer(stock.getId());
        if (tickStore != null) {
          boolean done = false;
          for (Iterator tit = tickStore.getPeriodicites().iterator(); tit.hasNext();) {
            Object period = tit.next();

            // Periodicities are compared by identity, so only the same constant instance matches.
            if (period == periodicity) {
              // Recalcul
              List<Tick> ticks = TickResampler.resample(stock, tickStore.seriesFor(periodicity)
                  .getTicks(), periodicity);

              // Et Stockage
              tickStore.storeTicks(ticks, periodicity);

              done = true;
            }
          }
          // Periodicity not stored yet
          if (!done) {
            // Recalcul
            List<Tick> ticks = TickResampler.resample(stock, tickStore.seriesFor(periodicity)
                .getTicks(), periodicity);
            // Et Stockage
            tickStore.storeTicks(ticks, periodicity);
          }
        }
        else {
          logger.warning("Pas de tickContainer pour " + stock.getName());
        }
      }
    }
  }

  /**
   * Met a jour le dernier tick de la serie avec le daily du recap, ou ajoute
   * un nouveau tick s'il est plus recent
   */
  private void mergeRecap(Recap recap, Periodicite periodicite) {
    // Recaps whose open, high or low is zero or negative are ignored.
    if ((recap.getOpen() > 0) && (recap.getHigh() > 0) && (recap.getLow() > 0)) {

      TickStore tickStore = this.getTickContainer(recap.getStock().getId());

      // On repositionne le daily
      Tick newDaily = recap.getDailyTick();
      TickSeries series = tickStore.getSeries(periodicite);

      // Le daily existe deja
      if ((series != null) && !series.getTicks().isEmpty()) {
        List<Tick> ticks = series.getTicks();
        // Nothing happens when the series is missing or empty, or when the recap is dated before
        // the last tick.
        Tick lastDaily = ticks.get(ticks.size() - 1);

        // Mise a jour du daily existant, tous les champs y compris la cloture
        if (lastDaily.getDate().equals(newDaily.getDate())) {
          // Same date: high and low are widened and the close is taken from the recap. The open of
          // the existing tick is kept.
          lastDaily.setHigh(Math.max(newDaily.getHigh(), lastDaily.getHigh()));
          lastDaily.setLow(Math.min(newDaily.getLow(), lastDaily.getLow()));

          // On prend le close du recap
          lastDaily.setClose(newDaily.getClose());
        }

        // Nouveau daily
        else if (lastDaily.getDate().before(newDaily.getDate())) {
          // DAILY gets the recap tick itself. Other periodicities get a copy whose date comes from
          // DateHelper.floorToBar for the periodicity's length in seconds.
          if (periodicite == Periodicite.DAILY) {
            // DAILY holds the recap's own tick, so a later recap with the same date widens and
            // closes that object in place.
            ticks.add(newDaily);
          }
          else {
            // Aligne la date sur la barre de la periodicite
            Calendar closingTime = DateHelper.floorToBar(newDaily.getDate(), periodicite
                .getSecondes(), recap.getStock());

            Date adjusted = closingTime.getTime();
            // Other periodicities get a copy, so the date change and later merges there do not
            // touch the tick DAILY holds.
            Tick newTick = new Tick(newDaily);
            newTick.setDate(adjusted);
            ticks.add(newTick);
          }
        }
      }
    }
  }

  private void mergeTrade(Trade trade, Periodicite periodicity) {
    // If the trade's bar date equals the last tick's date, it updates that tick. A later date
    // opens a new bar, and an earlier one is dropped.
    Calendar closeCal = DateHelper.floorToBar(trade.getDate(), periodicity.getSecondes(), trade
        .getStock());
    Date closingTime = closeCal.getTime();

    // Built on every call, but only used when a new bar starts or the series is empty.
    Tick newTick = toTick(trade, closingTime);

    TickSeries tickSeries = this.getTickContainer(trade.getStock().getId()).getSeries(periodicity);

    if (!tickSeries.isEmpty()) {
      Tick tick = tickSeries.getTick(tickSeries.size() - 1);
      if (closingTime.equals(tick.getDate())) {
        // The trade is folded into the current bar instead of adding a tick.
        tick.add(trade);
      }
      else if (closingTime.after(tick.getDate())) {
        // Nouvelle barre
        tickSeries.addTick(newTick);
      }
    }
    // Premier cours
    else {
      tickSeries.addTick(newTick);
    }
  }

  private Tick toTick(Trade t, Date d) {
    return new Tick(d, t.getCours(), t.getVolume());
  }

  private void applyRecap(Recap recap, Periodicite periodicite) {
    if ((recap.getOpen() > 0) && (recap.getHigh() > 0) && (recap.getLow() > 0)) {

      TickStore tickStore = this.getTickContainer(recap.getStock().getId());

      // On repositionne le daily
      Tick newTick = recap.getDailyTick();
      TickSeries series = tickStore.getSeries(periodicite);

      // Le daily existe deja
      if ((series != null) && !series.getTicks().isEmpty()) {
        List<Tick> ticks = series.getTicks();
        Tick lastDaily = ticks.get(ticks.size() - 1);

        // Mise a jour du daily existant, tous les champs y compris la cloture
        if (lastDaily.getDate().equals(newTick.getDate())) {
          lastDaily.setHigh(Math.max(newTick.getHigh(), lastDaily.getHigh()));
          lastDaily.setLow(Math.min(newTick.getLow(), lastDaily.getLow()));

          // On prend le close du recap
          lastDaily.setClose(newTick.getClose());
        }

        // Nouveau daily
        else if (lastDaily.getDate().before(newTick.getDate())) {
          if (periodicite == Periodicite.DAILY) {
            ticks.add(newTick);
          }
          else {
            // Aligne la date sur la barre de la periodicite
            Calendar closingTime = DateHelper.floorToBar(newTick.getDate(), periodicite
                .getSecondes(), recap.getStock());
            Date adjusted = closingTime.getTime();
            Tick tick = new Tick(newTick);
            tick.setDate(adjusted);
            ticks.add(tick);
          }
        }
      }
    }
  }

  // ------------- Loading -------------------------------------------------------
  private void loadDailyHistory(Stock stock) {
    // Date(0) as start asks for the whole history up to now.
    Date startDate = new Date(0);
    // The end is always now, so every call downloads the whole history again.
    Date endDate = new Date();

    try {
      List<Tick> ticks = dailyHistory.getTicks(stock, startDate, endDate);

      // Save locally
      DailyTickCache.getInstance().mergeTicks(stock, ticks);

      // The local cache was already merged, so the next preloadDaily finds these ticks even if a
      // later step throws.
      this.getTickContainer(stock.getId()).storeTicks(ticks, Periodicite.DAILY);

      // The recap's daily tick is appended when it is valid and either the list is empty or the
      // tick is newer than the last downloaded tick.
      Recap recap = RecapRepository.getInstance().getRecap(stock);
      Tick tick = recap.getDailyTick();

      // An invalid recap tick is skipped, and the list keeps only downloaded ticks.
      if (tick.isValid()) {
        if (!ticks.isEmpty()) {
          Tick last = ticks.get(ticks.size() - 1);

          // On ajoute que si c'est plus recent
          if (tick.getDate().after(last.getDate())) {
            ticks.add(tick);
          }
        }
        else {
          ticks.add(tick);
        }
      }

      setLoadState(stock, LoadState.LOADED, Periodicite.DAILY);
    }
    catch (Exception ufe) {
      // On failure only a log entry is written and no state is set here. finishDailyLoad sets
      // LOADED afterwards.
      logger.log(Level.WARNING, ufe.getMessage(), ufe);
    }
  }

  /**
   * Telecharge les minutes du stock, sur toute la plage de usersStates ou
   * seulement depuis la derniere barre connue
   * 
   * @param stock
   * @param usersStates
   * @param fullDownload si vrai, toute la plage de usersStates est telechargee
   */
  private void loadIntradayHistory(Stock stock, List<Date> usersStates, boolean fullDownload) {
    TickStore tickCont = this.getTickContainer(stock.getId());
    try {
      // Nothing is stored before the download succeeds, so a failed download leaves both stores
      // unchanged.
      List<Tick> localTicks = tickCont.seriesFor(Periodicite.UNE_MINUTE).getTicks();

      // When minutes already exist, the range becomes the last daysSince + 4 trading days. For
      // example, a last bar 2 trading days back leads to downloading 6 days.
      if (!fullDownload && !localTicks.isEmpty()) {
        Date lastDate = localTicks.get(localTicks.size() - 1).getDate();

        // Nombre de jours de bourse depuis la derniere barre
        Date today = new Date();
        // Only the local range is replaced below; the caller's list is left as it was.
        int daysSince = TradingCalendar.countTradingDays(stock, lastDate, today);

        // Quelques jours de marge pour raccorder les series
        usersStates = TradingCalendar.getLastTradingDays(stock, daysSince + 4);
      }

      // The range runs from the first to the last date of the list, so the list must not be empty.
      List<Tick> ticks = intradayHistory.downloadTicks(stock, usersStates.get(0), usersStates
          .get(usersStates.size() - 1));

      // Stockage
      IntradayTickStore.getInstance().storeTicks(stock, new ArrayList<Tick>(ticks));

      // The persistent store got its own list, but its Tick objects are the same ones stored here.
      tickCont.storeTicks(ticks, Periodicite.UNE_MINUTE);

      setLoadState(stock, LoadState.LOADED, Periodicite.UNE_MINUTE);
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Impossible obtenir cours intra de " + stock, e);
    }
  }

  /**
   * A periodicity that is not daily always goes into the intraday map. A missing state object is
   * created on first use.
   */
  private void setLoadState(Stock stock, LoadState state, Periodicite periodicite) {
    ChartState cs;
    if (periodicite.isDaily()) {
      cs = dailyStates.get(stock.getId());
      if (cs == null) {
        cs = new ChartState();
        dailyStates.put(stock.getId(), cs);
      }
    }
    else {
      cs = intradayStates.get(stock.getId());
      if (cs == null) {
        cs = new ChartState();
        intradayStates.put(stock.getId(), cs);
      }
    }

    // Each stock keeps one ChartState per map, so a new state overwrites the one seen by any code
    // holding that object.
    cs.setState(state);
  }

  /**
   * Behaves exactly like the other overload, only with the arguments in another order.
   */
  private void setLoadState(Stock stock, Periodicite periodicite, LoadState state) {
    ChartState cs;
    if (periodicite.isDaily()) {
      cs = dailyStates.get(stock.getId());
      if (cs == null) {
        cs = new ChartState();
        dailyStates.put(stock.getId(), cs);
      }
    }
    else {
      cs = intradayStates.get(stock.getId());
      if (cs == null) {
        cs = new ChartState();
        intradayStates.put(stock.getId(), cs);
      }
    }

    cs.setState(state);
  }

  private Set<Stock> selectStocksToLoad(Set<Stock> stocks) {
    Set<Stock> result = new HashSet<Stock>();

    // Keeps the stocks whose daily state is missing or empty
    for (Iterator<Stock> sit = stocks.iterator(); sit.hasNext();) {
      Stock stock = sit.next();

      ChartState state = dailyStates.get(stock.getId());
      // A stock in LOADING, PRE_LOADED or LOADED is left out, so a call during a load does not
      // start a second one.
      if ((state == null) || state.isEmpty()) {
        result.add(stock);
      }
    }

    return result;
  }

  /**
   * Only the DAILY constant reads the daily map, so any other periodicity, even a daily one, reads
   * the intraday map. A stock with no state returns false.
   */
  private boolean isLoaded(long stockId, Periodicite periodicite) {
    Map<Long,ChartState> map;
    if (periodicite == Periodicite.DAILY) {
      map = dailyStates;
    }
    else {
      map = intradayStates;
    }

    // Gives the same result as map.get(stockId) with a null check; each key is unboxed for the
    // comparison.
    for (Iterator<Long> it = map.keySet().iterator(); it.hasNext();) {
      long s = it.next();
      if (s == stockId) {
        ChartState state = map.get(s);
        if (state != null) {
          return state.getState() == LoadState.LOADED;
        }
      }
    }

    return false;
  }

  /**
   * Returns the registered periodicities of the same kind as the argument, except DAILY and
   * UNE_MINUTE, which callers merge separately. A periodicity registered under several option ids
   * appears once.
   */
  private Set<Periodicite> findExtraPeriodicities(Periodicite invariablePeriodicity) {
    Set<Periodicite> result = new HashSet<Periodicite>();

    Collection<Periodicite> periods = periodicities.values();
    for (Periodicite period : periods) {
      if (((invariablePeriodicity.isIntraday() && period.isIntraday())
          || (invariablePeriodicity.isDaily() && (period.isDaily())))
      // Le DAILY et le INTRA sont pris a part (divers charts).
          && (period != Periodicite.DAILY)
          && (period != Periodicite.UNE_MINUTE)) {
        result.add(period);
      }
    }

    return result;
  }

}
