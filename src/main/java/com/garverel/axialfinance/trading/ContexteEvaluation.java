/*
 * Holds the per-thread evaluation context for conditions and signals. init builds a fresh
 * instance, clears its caches, creates a new JavaScript sandbox scope and binds the instance to
 * the calling thread; getInstance then returns it. The context carries the stock, periodicity,
 * date and tick containers, and getTicks fills an empty series on demand by resampling one-minute
 * or daily ticks. It also keeps indicator result caches keyed by reference and reads and writes
 * variables in a repository under the current frame id.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.Scriptable;

/**
 * Contexte d'évaluation des conditions et des signaux
 */

public class ContexteEvaluation {
  /**
   * Used to warn when a thread reads the context without having called init, and to trace each
   * init.
   */
  private static Logger LOGGER = Logger.getLogger(ContexteEvaluation.class.getName());
  
  // MEMBRES
  
  private int mode;
  
  private boolean strategyRealTime;
  /**
   * Left null by init; it stays null until setStrategyContext is called.
   */
  private StrategyContext strategyContext;
  
  private TickLookup tickAccess;
  private Stock stock;
  private Date date;
  private Periodicite periodicite;
  
  private TickStore tickContainer;
  private int indiceDebutGraph;
  private int indiceRelatif;
  private int rang;
  
  // Cash disponible
  private double cashAvailable;
  
  // Conteneurs de ticks des titres passés en paramètre
  private Map<Long, TickStore> mapParamStockTickContainers = new HashMap<>();
  
  // Mise en cache des résultats des indicateurs de la stratégie
  private Map<String, Map> mapCaches = new HashMap<>();
  
  // Référentiel de variables
  private VariableStore repository;
  
  // Scope Javascript
  private Scriptable scope;
  
  // Identifiant de la frame, clé du référentiel de variables
  private int idFrame;

  // CONSTANTES DE CLASSE
  
  public static final int MODE_GRAPHE = 1;      // Evaluation des conditions et signaux dans les graphiques et l'analyse technique
  /**
   * The three mode values are tested only through isModeGraphe, isModeBacktest and
   * isModeScreening, and the mode can only be set through init.
   */
  public static final int MODE_BACKTEST = 2;    // Evaluation des conditions et signaux lors du backtesting d'une stratégie ou d'un système de trading
  public static final int MODE_SCREENING = 3;   // Evaluation des conditions  et signaux lors du screening des marchés par les stratégies
  
  // THREAD-LOCAL
  
  private static final ThreadLocal<ContexteEvaluation> CURRENT = new ThreadLocal<>();
  
  // CONSTRUCTEUR
  
  /**
   * Constructeur
   */
  private ContexteEvaluation() {}
  
  /**
   * Returns null, after logging a warning, when init has not run on this thread, so callers must
   * be on a thread that called init.
   */
  public static ContexteEvaluation getInstance() {
    ContexteEvaluation instance = CURRENT.get();
    if (instance == null) {
      LOGGER.log(Level.WARNING, "Le contexte d'évaluation n'a pas été initialisé pour le thread " + Thread.currentThread().getName());
    }
    return instance;
  }
  
  /**
   * Each call replaces the thread's previous context. The new instance starts with default
   * repository, strategy context, indices and cash, and an empty parameter-stock map.
   */
  public static ContexteEvaluation init(int mode, Stock stock, TickLookup tickAccess, TickStore tickContainer, Periodicite periodicite, Date date) {
    ContexteEvaluation instance = new ContexteEvaluation();
    instance.mode = mode;
    instance.stock = stock;
    instance.tickAccess = tickAccess;
    instance.tickContainer = tickContainer;
    instance.periodicite = periodicite;
    instance.date = date;
    // Besides emptying the caches, this creates the JavaScript scope; without it, getScope would
    // return null.
    instance.clearCaches();
    
    CURRENT.set(instance);
    LOGGER.fine("Contexte d'évaluation initialisé pour le thread " + Thread.currentThread().getName());
    return instance;
  }
  
  // ACCESSEURS
  
  public Scriptable getScope() {
    return scope;
  }
  
  public TickLookup getTickAccess() {
    return tickAccess;
  }
  
  public void setTickAccess(TickLookup tickAccess) {
    this.tickAccess = tickAccess;
  }
  
  public Stock getStock() {
    return stock;
  }
  
  public void setStock(Stock stock) {
    this.stock = stock;
  }
  
  public Periodicite getPeriodicite() {
    return periodicite;
  }
  
  public void setPeriodicite(Periodicite periodicite) {
    this.periodicite = periodicite;
  }
  
  public Date getDate() {
    return date;
  }
  
  public void setDate(Date date) {
    this.date = date;
  }
  
  public void setTickContainer(TickStore tickContainer) {
    this.tickContainer = tickContainer;
  }
  
  /**
   * Reads the series for the current periodicity and fills it on demand. For example, with a
   * five-minute intraday periodicity and an empty series, the one-minute ticks are resampled to
   * five minutes and stored, so the next call finds the stored list.
   */
  public List<Tick> getTicks() {
    List<Tick> list = tickContainer.getSeries(periodicite).getTicks();
    if (list.isEmpty()) {
      list = fetchTicks(tickContainer);
      tickContainer.storeTicks(list, periodicite);
    }
    return list;
  }
  
  public void setMapParamStockTickContainers(Map<Long, TickStore> mapParamStockTickContainers) {
    this.mapParamStockTickContainers = mapParamStockTickContainers;
  }
  
  public Map<Long, TickStore> getMapParamStockTickContainers() {
    return mapParamStockTickContainers;
  }
  
  /**
   * An id with no registered container gives a new empty list rather than null.
   */
  public List<Tick> getTicks(long paramStockId) {
    TickStore paramContainer = mapParamStockTickContainers.get(paramStockId);
    if (paramContainer != null) {
      List<Tick> list = paramContainer.getSeries(periodicite).getTicks();
      if (list.isEmpty()) {
        list = fetchTicks(paramContainer);
        paramContainer.storeTicks(list, periodicite);
      }
      return list;
    } else {
      return new ArrayList<>();
    }
  }
  
  /**
   * The context's own stock is passed to the resampler whatever container is given. A periodicity
   * that is neither intraday nor daily gives an empty list, so the series stays empty and each
   * later call goes through here again.
   */
  private List<Tick> fetchTicks(TickStore container) {
    if (periodicite.isIntraday()) {
      return TickResampler.resample(stock, container.getSeries(Periodicite.UNE_MINUTE).getTicks(), periodicite);
    } else if (periodicite.isDaily()) {
      return TickResampler.resample(stock, container.getSeries(Periodicite.DAILY).getTicks(), periodicite);
    } else {
      return new ArrayList<>();
    }
  }
  
  public int getIndiceRelatif() {
    return indiceRelatif;
  }
  
  public void setIndiceRelatif(int indiceRelatif) {
    this.indiceRelatif = indiceRelatif;
  }
  
  public int getIndiceDebutGraph() {
    return indiceDebutGraph;
  }
  
  public void setIndiceDebutGraph(int indiceDebutGraph) {
    this.indiceDebutGraph = indiceDebutGraph;
  }
  
  public int getRang() {
    return rang;
  }
  
  public void setRang(int rang) {
    this.rang = rang;
  }
  
  public int getIdFrame() {
    return idFrame;
  }
  
  public void setIdFrame(int idFrame) {
    this.idFrame = idFrame;
  }
  
  // MODE
  
  public boolean isModeScreening() {
    return mode == MODE_SCREENING;
  }
  
  public boolean isModeGraphe() {
    return mode == MODE_GRAPHE;
  }
  
  public boolean isModeBacktest() {
    return mode == MODE_BACKTEST;
  }
  
  // TRADING
  
  public boolean isStrategyRealTime() {
    return strategyRealTime;
  }
  
  public void setStrategyRealTime(boolean strategyRealTime) {
    this.strategyRealTime = strategyRealTime;
  }
  
  public StrategyContext getStrategyContext() {
    return strategyContext;
  }
  
  public void setStrategyContext(StrategyContext strategyContext) {
    this.strategyContext = strategyContext;
  }
  
  // CACHE DE RESULTATS D'EVALUATION D'INDICATEURS ET SIGNAUX
  
  public void addCache(String reference, Map cache) {
    // A second cache under the same reference replaces the first.
    mapCaches.put(reference, cache);
  }
  
  public Map getCache(String reference) {
    return mapCaches.get(reference);
  }
  
  /**
   * The old scope is dropped, so JavaScript values defined in it are no longer reachable through
   * getScope.
   */
  public void clearCaches() {
    mapCaches.clear();
    scope = JsScriptEngine.getInstance().createScope();
  }
  
  public Map<String, Map> getMapCaches() {
    return mapCaches;
  }
  
  public void setMapCaches(Map<String, Map> mapCaches) {
    this.mapCaches = mapCaches;
  }
  
  public double getCashAvailable() {
    return cashAvailable;
  }
  
  public void setCashAvailable(double cashAvailable) {
    this.cashAvailable = cashAvailable;
  }
  
  // REFERENTIEL DE VARIABLES
  
  public void setRepository(VariableStore repository) {
    this.repository = repository;
  }
  
  /**
   * Takes an explicit owner id, unlike storeVariable and restoreVariable, which always use
   * idFrame.
   */
  public void clearVariables(int idOwner) {
    if (repository != null) {
      repository.clearValues(idOwner);
    }
  }
  
  /**
   * Does nothing when no repository has been set; values are keyed by the current idFrame.
   */
  public void storeVariable(String name, String value) {
    if (repository != null) {
      repository.putValue(idFrame, name, value);
    }
  }
  
  /**
   * Gives null both when no repository is set and when the repository holds no value for the name.
   */
  public String restoreVariable(String name) {
    if (repository != null) {
      return repository.getValue(idFrame, name);
    } else {
      return null;
    }
  }
}
