/*
 * Replays one signal over every tick of a chart's current periodicity on a daemon thread and
 * records a TradeSignal for each tick where the signal holds. run notifies the listener's
 * onStarted, calls runEvaluation, packs the collected trades into a BackTestResult for onFinished,
 * then disposes the progress dialog and repaints the general tab. setListener and
 * setProgressMonitor must both be called before start, because run and runEvaluation use both
 * fields directly. The signal receives the same list this thread fills as its results, so the
 * signal and the returned result hold one shared list of trades.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.TickDataLoader;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.SignalUtils;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BacktestSignalThread extends Thread {
    private Signal2 strategy;
    private TickDataLoader tickContainers;
    private TickLookup context;
    private ChartPanel chart;
    private Stock stock;
    private List<TradeSignal> signals;
    /**
     * AND node whose only child is the strategy; recordSignal evaluates this node, not the signal
     * itself, on each tick.
     */
    private CompositeConditionNode signalGroup;
    private BacktestListener listener;
    private ProgressDialog2 progressMonitor;

    public BacktestSignalThread(BaseChartPanel chartPanel, Signal2 signal) {
        super("backTestSignal");
        tickContainers = new TickDataLoader();
        this.setDaemon(true);
        this.chart = chartPanel.getSettings();
        this.strategy = signal;
        // runEvaluation later reads child 0 back to find the stocks the signal's parameters refer
        // to, so the signal must stay the first child.
        this.signalGroup = new AndCondition();
        this.signalGroup.setPrefix("SIGNAL");
        this.signalGroup.addChild(signal);
        this.stock = this.chart.getStock();
        // Cleared at the start of each runEvaluation, so a thread object run again does not
        // accumulate trades from an earlier run.
        this.signals = new ArrayList();
        this.context = new TickLookup();
    }

    public void setListener(BacktestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.onStarted(this);
        this.runEvaluation();
        // A result is built and delivered even when the series was empty or the run was cancelled;
        // it then holds no trades or only those found so far.
        BackTestResult trades = new BackTestResult();
        trades.setValue(this.strategy);
        trades.setStock(this.stock);
        trades.setTrades(this.signals);
        // The label comes from the strategy's own prefix, not from the group's "SIGNAL" prefix.
        trades.setLabel(this.strategy.getPrefix());
        this.listener.onFinished(this, trades);
        // The dialog is disposed only after onFinished has returned.
        this.progressMonitor.dispose();
        ContexteBourse.getOngletGeneral().repaint();
    }

    public void setProgressMonitor(ProgressDialog2 progressDialog2) {
        this.progressMonitor = progressDialog2;

    }

    private void runEvaluation() {
        this.signals.clear();
        // Passing the freshly cleared list lets the signal see each trade as recordSignal appends
        // it.
        this.strategy.setResults(this.signals);
        List list = this.chart.getTicks().getSeries(this.chart.getPeriodicite());

        // An empty series returns before the progress maximum is set; run still reports an empty
        // result.
        if (list.isEmpty()) {
            return;
        }

        TickStore tickStore = new TickStore();
        // The context shares tickStore, which replaceTicks refills on every iteration below, so
        // evaluation reads whatever the store holds for the current date.
        ContexteEvaluation context = ContexteEvaluation.init(2, this.stock, this.context, tickStore, this.chart.getPeriodicite(), this.chart.getStartDate());
        context.setIndiceDebutGraph(this.chart.getTicks().getStartIndex(this.chart.getPeriodicite()));
        context.clearVariables(this.chart.getId());
        context.setRepository((VariableStore) ContexteBourse.get("VariablesRepository"));
        context.setIdFrame(this.chart.getId());

        // Stocks referenced by the signal's parameters get their own tick containers, loaded as
        // intraday or not according to the chart's periodicity; none are built when the set is
        // empty.
        if (this.signalGroup.getChild(0) instanceof Signal2) {
            Set paramStocks = SignalUtils.stocksOf((Signal2) this.signalGroup.getChild(0));

            if (!paramStocks.isEmpty()) {
                context.setMapParamStockTickContainers(TickDataLoader.buildContainers(paramStocks, this.chart.getPeriodicite().isIntraday()));
            }
        }

        this.progressMonitor.setMaximum(list.size());

        for (int i = 0; i < list.size(); ++i) {
            Date date = ((Tick) list.get(i)).getDate();
            context.setDate(date);
            // Rang counts back from the last tick and indiceRelatif counts forward: with 5 ticks,
            // i = 0 gives rang 4, and i = 4 gives rang 0.
            context.setRang(list.size() - 1 - i);
            context.setIndiceRelatif(i);
            // The store must be refilled for this date, bounded by the end of the period that
            // contains it, before recordSignal evaluates the group.
            this.tickContainers.replaceTicks(tickStore, list, this.chart.getPeriodicite(), DateHelper.periodEnd(this.stock, date, this.chart.getPeriodicite()));
            this.recordSignal((Tick) list.get(i));
            this.progressMonitor.setProgress(i);

            // Cancellation is checked only after the current tick is processed; breaking keeps the
            // trades found so far.
            if (this.progressMonitor.isCancelled()) {
                break;
            }
        }
    }

    private void recordSignal(Tick tick) {
        // Any exception from evaluation is swallowed, so that tick yields no trade and the loop
        // moves on to the next tick.
        try {
            // When the strategy is effectively deactivated, the group is still evaluated on every
            // tick, but nothing is recorded.
            if (!this.strategy.isEffectivelyDeactivated()) {
                if (this.signalGroup.evaluate()) {
                    // Only status, stock and tick are filled; date, price, quantity and the other
                    // fields keep their defaults.
                    TradeSignal trade = new TradeSignal();
                    trade.setStatus(TradeSignal.SignalStatus.TOP);
                    trade.setStock(this.stock);
                    trade.setTick(tick);
                    this.signals.add(trade);
                }
            } else {
                this.signalGroup.evaluate();
            }
        } catch (final Exception ignored) {}
    }
}
