/*
 * Runs a rule back test on a daemon thread. For every bar of the chart's series, it refills a tick
 * store with data up to that bar, evaluates the strategy's root condition and records a TOP
 * TradeSignal wherever the condition holds. Before the loop, every Signal2 node in the condition
 * tree is handed the same trade list. run() uses the listener and the progress monitor without
 * null checks, so both must be set before start(). When the run ends, the listener receives a
 * BackTestResult, the monitor is disposed and the general tab is repainted.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.TickDataLoader;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GraphContext;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.PeriodValidator;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class RuleBackTestThread extends Thread {

   private GraphContext graphContext;

   /**
    * An empty TickLookup created per thread and passed into the evaluation context.
    */
   private TickLookup evaluationParams;

   private ChartPanel chartData;

   private Stock stock;

   /**
    * One list instance is handed to the strategy, to every Signal2 node and to the result, so all
    * of them see the same signals.
    */
   private List<TradeSignal> trades;

   private BacktestListener listener;

   private Strategy2 ruleSettings;

   private ProgressDialog2 progressMonitor;

   /**
    * The chart settings and stock are read once here, so a stock changed on the chart later is not
    * picked up by this thread. The daemon flag keeps a running test from blocking JVM exit.
    */
   public RuleBackTestThread(GraphContext graphContext, Strategy2 reglebienperf)
   {
      super("backTestRegle");
      
      setDaemon(true);
      
      this.graphContext = graphContext;
      chartData = graphContext.getSettings();
      
      ruleSettings = reglebienperf;

      stock = chartData.getStock();
      trades = new ArrayList<TradeSignal>();
      evaluationParams = new TickLookup();
   }

   public void setListener(BacktestListener listener) {
      this.listener = listener;
   }
   
   public void run()
   {
      // onStopped is sent before the evaluation and onProgress after it, both with this thread.
      listener.onStopped(this);
      
      runEvaluation();
      
      BackTestResult bt = new BackTestResult();
      bt.setValue(ruleSettings);
      bt.setStock(stock);
      bt.setTrades(trades);
      bt.setLabel(ruleSettings.getTag());

      listener.onProgress(this, bt);
      
      progressMonitor.dispose();

      if(ContexteBourse.getOngletGeneral() != null){
      	ContexteBourse.getOngletGeneral().repaint();
      }
   }

   public void setProgressMonitor(ProgressDialog2 progressMonitor)
   {
      this.progressMonitor = progressMonitor;
   }
   
   private void runEvaluation()
   {
      Tick tick;

      // Cleared before it is shared so the strategy and the signal nodes start from an empty list.
      trades.clear();
      ruleSettings.setSessions(trades);
      
      Collection<ConditionNode> childs = ruleSettings.getRoot().getChildren();
      collectTrades(childs, trades);

      // If the rule's periods do not fit the chart periodicity, an error dialog is shown and no
      // bar is evaluated. run() still reports the empty trade list.
      if (!PeriodValidator.checkPeriods(ruleSettings, chartData.getPeriodicite()))
      {
         JOptionPane.showMessageDialog(graphContext.getMainWindow().getFrame(), Messages.getLocalizedString("mes.check.periods"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
         return;
      }
      
      // seriesMain feeds the base-resolution store (daily or one-minute in applyPeriodicity),
      // while graphSource supplies the bars that are walked. An empty base series ends the run
      // with no trades.
      List<Tick> seriesMain = chartData.getTicks().seriesFor(chartData.getPeriodicite());
      
      if (seriesMain.isEmpty()) return;
      
      List<Tick> graphSource = chartData.getTicks().getSeries(chartData.getPeriodicite());
      
      TickStore tickStore = new TickStore();
      
      // The condition nodes evaluate against this context. Because tickStore is refilled for each
      // bar below, every evaluation sees only data up to the current bar.
      ContexteEvaluation contexte = ContexteEvaluation.init(2, stock, evaluationParams, tickStore, chartData.getPeriodicite(), chartData.getStartDate());
      contexte.setIndiceDebutGraph(chartData.getTicks().getStartIndex(chartData.getPeriodicite()));
      contexte.clearVariables(chartData.getId());
      contexte.setRepository((VariableStore) ContexteBourse.get("VariablesRepository"));
      contexte.setIdFrame(chartData.getId());

      // Stocks referenced by the rule get their own tick containers, loaded as intraday or daily
      // data to match the chart periodicity.
      Set<Stock> set = PeriodValidator.getReferencedStocks(ruleSettings);
      if (!set.isEmpty())
          contexte.setMapParamStockTickContainers(TickDataLoader.buildContainers(set, chartData.getPeriodicite().isIntraday()));
      
      progressMonitor.setMaximum(graphSource.size());

      // The daily history is loaded once, and only when the chart is intraday and the rule uses
      // daily ticks.
      List<Tick> ticks10J = null;
      if(chartData.getPeriodicite().isIntraday()&&PeriodValidator.usesDailyTicks(ruleSettings))
    	  ticks10J = loadIntradayTicks(stock, chartData.getTicks().getLastTick(Periodicite.UNE_MINUTE));
      
      for (int i = 0; i < graphSource.size(); i++)
      {
         tick = graphSource.get(i);
         final Date d = tick.getDate();
         
         contexte.setDate(d);
         // The rank counts back from the last bar: with 100 bars, i=0 gives rank 99 and the last
         // bar gives 0. The relative index counts forward from the first bar.
         contexte.setRang(graphSource.size() - 1 - i);
         contexte.setIndiceRelatif(i);

         // Stores are cut at the start of the period containing the bar date, not at the bar date
         // itself.
         applyPeriodicity(tickStore, seriesMain, graphSource, chartData.getPeriodicite(), DateHelper.periodStart(stock, d, chartData.getPeriodicite()));
         
         if (chartData.getPeriodicite().isIntraday() && PeriodValidator.usesDailyTicks(ruleSettings))
            applyDailyTick(stock, tickStore, DateHelper.periodStart(stock, d, chartData.getPeriodicite()), ticks10J);
         
         // Evaluation runs only after both stores have been set for this bar.
         addTopTrade(graphSource.get(i));
         
         progressMonitor.setProgress(i);
         
         // Cancelling stops after the current bar, and the trades found so far are still reported.
         if (progressMonitor.isCancelled()) break;
      }
   }
   
   /**
    * Any exception from the evaluation is swallowed, so a rule that fails on a bar just produces
    * no signal there and the loop goes on.
    */
   private void addTopTrade(Tick graphTick)
   {
      try
      {
         if (ruleSettings.getRoot().evaluate())
         {
         	TradeSignal trade = new TradeSignal();
         	trade.setStatus(TradeSignal.SignalStatus.TOP);
         	trade.setStock(stock);
         	trade.setTick(graphTick);

            trades.add(trade);
         }
      }
      catch (Exception e)
      {
    	  // a failing evaluation adds no signal for this tick
      }
   }
   
   /**
    * Empties the store, then refills it with the base series up to the position indexOfDate finds
    * for date. Daily charts store it as DAILY. Intraday charts store it as one-minute data and,
    * for intraday periods other than one minute, also store the graph series cut at the same date.
    * Any other periodicity leaves the store empty.
    */
   private void applyPeriodicity(TickStore tickStore, List<Tick> tickMain, List<Tick> graphSource, Periodicite periodicite, Date date)
   {
      tickStore.clear();
      
      int pos = TickResampler.indexOfDate(tickMain, date, false);
      List<Tick> ticks = tickMain.subList(0, pos + 1);
      
      if (periodicite.isDaily())
         tickStore.storeTicks(ticks, Periodicite.DAILY);
      
      else if (periodicite.isIntraday())
      {
         tickStore.storeTicks(ticks, Periodicite.UNE_MINUTE);
         
         if (periodicite != Periodicite.UNE_MINUTE)
         {
            pos = TickResampler.indexOfDate(graphSource, date, false);

            List<Tick> ticks2 = graphSource.subList(0, pos + 1);
            
            tickStore.storeTicks(ticks2, periodicite);
         }
      }
   }
   
   /**
    * For each referenced stock id, the old container is replaced by a fresh TickStore. It is
    * filled like applyPeriodicity, with the ticks resampled for intraday periods other than one
    * minute and used as they are otherwise.
    */
   private void applyPeriodicityToMap(Map<Long, List<Tick>> map, Periodicite periodicite, Date date, ContexteEvaluation contexte)
   {
      Iterator<Long> iterNum = map.keySet().iterator();
      while (iterNum.hasNext())
      {
         Long key = iterNum.next();
         List<Tick> ticks = map.get(key);
         
         TickStore memStore = new TickStore();
         contexte.getMapParamStockTickContainers().put(key, memStore);
         
         List<Tick> data = ticks;
         if (periodicite.isIntraday() && periodicite != Periodicite.UNE_MINUTE)
            data = TickResampler.resample(stock, ticks, periodicite);
         
         applyPeriodicity(memStore, ticks, data, periodicite, date);
      }
   }

   /**
    * Returns an empty list when graphTick is null. Otherwise the range ends at the start of the
    * day that TradingCalendar.rollBackDays reaches one step before graphTick's date, in the
    * stock's time zone, and begins ten calendar years earlier.
    */
   private List<Tick> loadIntradayTicks(Stock s, Tick graphTick)
   {
      List<Tick> list = new ArrayList<Tick>();

      if(graphTick != null){
    	  
    	  Calendar calendarEnd = Calendar.getInstance(s.getCurrentSchedule().getTimeZone());
          calendarEnd.setTime(graphTick.getDate());
          TradingCalendar.rollBackDays(s, calendarEnd, 1);
          DateHelper.truncateToDay(calendarEnd);
          Date end = calendarEnd.getTime();

          // Cloned so that shifting the start back by ten years does not move the end date.
          Calendar calendarBegin = (Calendar) calendarEnd.clone();
          calendarBegin.add(Calendar.YEAR, -10);
          
          list.addAll(DailyTickCache.getInstance().getTicksBetween(s, calendarBegin.getTime(), end));
      }

      return list;
   }
   
   private void applyDailyTick(Stock s, TickStore memStore, Date date, List<Tick> previousTicks)
   {
      // Only whole days before the day of the date are kept from the preloaded history.
      Calendar dayStart = Calendar.getInstance(s.getCurrentSchedule().getTimeZone());
      dayStart.setTime(date);
      DateHelper.truncateToDay(dayStart);
      List<Tick> ticks = new ArrayList<Tick>();
      for (Tick t : previousTicks)
      {
         if (t.getDate().before(dayStart.getTime()))
            ticks.add(t);
      }
      // The current day's bar is built from the one-minute series up to date. It is appended only
      // when it is later than the last kept day, so the day does not appear twice.
      Tick dailyLastTick = TickResampler.buildBarUntil(s, chartData.getTicks().seriesFor(Periodicite.UNE_MINUTE), date);
      
      if (dailyLastTick != null)
      {
         if (ticks.isEmpty())
         {
            ticks.add(dailyLastTick);
         }
         else if (dailyLastTick.getDate().after(ticks.get(ticks.size() - 1).getDate()))
            ticks.add(dailyLastTick);
      }
      
      // Stored as DAILY in the same store that applyPeriodicity has just filled for this bar.
      memStore.storeTicks(ticks, Periodicite.DAILY);
   }
   
   /**
    * Walks the condition tree depth first, going into CompositeConditionNode children and giving
    * every Signal2 leaf the shared trade list. Other node types are left untouched.
    */
   private void collectTrades(Collection<ConditionNode> stack, List<TradeSignal> trades)
   {
      Iterator<ConditionNode> iter = stack.iterator();
      
      while (iter.hasNext())
      {
         Object node = iter.next();
         
         if (node instanceof CompositeConditionNode)
         {
            CompositeConditionNode cnode = (CompositeConditionNode) node;
            Collection<ConditionNode> childs = cnode.getChildren();
            collectTrades(childs, trades);
         }
         
         else if (node instanceof Signal2)
         {
        	 Signal2 basicNode = (Signal2) node;
        	 basicNode.setResults(trades);
         }
      }
   }
   
}
