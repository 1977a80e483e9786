/*
 * Runs one backtest of a strategy on a background daemon thread, over a copied list of bars for
 * one stock and periodicity. run() checks the four rules against the periodicity and builds a
 * StrategyTrader. It then narrows the bars to the start/end date window through computeIndices and
 * sliceTicks, lets the subclass configure the trader, and hands trader and slice to a StrategyRun.
 * When the run finishes, the optional callback fires first and then each registered
 * StrategyListener2 receives the run. Subclasses can build an evaluation context with
 * createEvaluationContext and pick the next rule to track with decide, which reads the trader's
 * position and may clear its pending order or log PASS events.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Listener;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickDataLoader;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.SignalState;
import com.garverel.axialfinance.trading.StrategyContext;
import com.garverel.axialfinance.trading.VariableStore;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.PeriodValidator;
import com.garverel.axialfinance.trading.tick.IntraTickLookup;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Abstract base for backtest execution threads.
 * <p>
 * Contains the shared {@code run()} template, callback/listener notification, and the
 * {@code decide()} method choosing the next rule from the signal state and the trader's position.
 * Subclasses implement {@link #configure(StrategyTrader)} to customize the trader setup.
 * </p>
 */
public abstract class BacktestThread extends Thread {

    protected Object owner;
    protected Strategy strategy;
    protected Stock stock;
    protected int frameId;
    protected TickLookup tickLookup;

    /**
     * Private copy of the series' bars for the chosen periodicity, taken in the constructor; every
     * index search and the slice work on this list.
     */
    protected List<Tick> ticks;
    protected TickStore tickStore = new TickStore();
    protected TickDataLoader loader = new TickDataLoader();
    protected Periodicite periodicity;
    protected Date startDate;
    protected Date endDate;
    /**
     * Inclusive bounds into ticks, filled by computeIndices just before configure is called; both
     * stay 0 until then.
     */
    protected int startIndex;
    protected int endIndex;
    /**
     * Optional; null is allowed and every use checks it.
     */
    protected Listener callback;
    protected List<StrategyListener2> listeners = new ArrayList<>();
    protected Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Copied to the trader in run before configure: closeOnEnd goes to setUseStops and forceClose
     * to setEndOfDay.
     */
    protected boolean closeOnEnd;
    protected boolean forceClose;
    protected int maxTicks;

    public BacktestThread(Object owner, Strategy strategy, Stock stock, Periodicite periodicity,
                          ChartSeries series, Date startDate, Date endDate) {
        super("backTestStrat");
        // setDaemon must be called before the thread starts, so it is done here; a daemon thread
        // does not keep the JVM alive on exit.
        setDaemon(true);
        this.owner = owner;
        this.strategy = strategy;
        this.stock = stock;
        this.periodicity = periodicity;
        // Copies the bar list, so later changes to the chart series' list do not alter the bars
        // this run iterates over.
        this.ticks = new ArrayList<>(series.getSeries().getSeries(periodicity).getTicks());
        this.startDate = startDate;
        this.endDate = endDate;
        this.tickLookup = new IntraTickLookup();
    }

    public void addListener(StrategyListener2 listener) {
        listeners.add(listener);
    }

    public void setCloseOnEnd(boolean closeOnEnd) {
        this.closeOnEnd = closeOnEnd;
    }

    public void setForceClose(boolean forceClose) {
        this.forceClose = forceClose;
    }

    public void setMaxTicks(int maxTicks) {
        this.maxTicks = maxTicks;
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    @Override
    public void run() {
        // An empty series ends the run silently: neither the callback nor the listeners are told.
        if (ticks.isEmpty()) {
            return;
        }

        Strategy2[] rules = {
                strategy.getRegle(0), strategy.getRegle(1),
                strategy.getRegle(2), strategy.getRegle(3)
        };
        // Rules 0 to 3 are checked against the periodicity first; on failure the callback is still
        // fired before the error dialog is shown from this thread, the listeners are not notified,
        // and no run takes place.
        if (!PeriodValidator.validate(rules, periodicity)) {
            if (this.callback != null) {
                this.callback.onSignal();
            }
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                    Messages.getLocalizedString("mes.check.periods"),
                    Messages.getLocalizedString("word.error"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        StrategyTrader trader = new StrategyTrader(strategy, stock);
        trader.setUseStops(closeOnEnd);
        trader.setEndOfDay(forceClose);

        // Indices are computed before configure, so the subclass sees the final startIndex and
        // endIndex and, for intraday data, the widened endDate.
        computeIndices();
        configure(trader);

        StrategyRun run = new StrategyRun(strategy, stock, periodicity);
        // The trader only ever sees the bars between startIndex and endIndex, both included.
        run.run(trader, sliceTicks(ticks, startIndex, endIndex));

        // The callback goes before the listeners; each listener gets the finished run together
        // with the owner object passed to the constructor.
        if (callback != null) {
            callback.onSignal();
        }
        for (StrategyListener2 listener : listeners) {
            listener.onChange(run, owner);
        }
    }

    /**
     * Subclass hook to configure the trader before the run.
     */
    protected abstract void configure(StrategyTrader trader);

    /**
     * For intraday periodicities the end date is pushed to 23:59:59.000 of its own day and stored
     * back in endDate, so every bar of the last day is included. For other periodicities the
     * calendar time equals endDate unchanged. Example: an end date at 00:00 with hourly bars up to
     * 17:00 would otherwise leave out that whole day.
     */
    protected void computeIndices() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        if (periodicity.isIntraday()) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 0);
            endDate = calendar.getTime();
        }
        this.startIndex = findStartIndex(ticks, startDate);
        this.endIndex = findEndIndex(ticks, calendar.getTime());
    }

    /**
     * Builds a fresh evaluation context for the configured frame. It marks the chart start index
     * at startDate and attaches a new StrategyContext whose open price, bar counters and signal
     * ticks are reset. It also clears the frame's variables and links the shared variable store.
     * frameId must be set beforehand, otherwise frame 0 is used.
     */
    protected ContexteEvaluation createEvaluationContext() {
        ContexteEvaluation context = ContexteEvaluation.init(
                2, stock, tickLookup, tickStore, periodicity, startDate);
        context.setIndiceDebutGraph(TickResampler.indexOfDate(ticks, startDate, true));

        context.setStrategyContext(new StrategyContext());
        context.clearVariables(frameId);
        context.setRepository((VariableStore) ContexteBourse.get("VariablesRepository"));
        context.setIdFrame(frameId);

        StrategyContext strategyContext = context.getStrategyContext();
        strategyContext.setPrixOpen(null);
        strategyContext.setNbBarsSignalOpen(0);
        strategyContext.setNbBarsPositionOpen(0);
        strategyContext.setNbBarsSignalClose(0);
        strategyContext.setNbBarsPositionClose(0);
        strategyContext.setTickSignalOpen(null);
        strategyContext.setTickSignalClose(null);

        // Tick containers are only loaded for strategies that reference other stocks, and they are
        // built intraday or not to match this run's periodicity.
        Set<Stock> linkedStocks = StrategyRepository2.getInstance().getStrategyStocks(strategy);
        if (!linkedStocks.isEmpty()) {
            context.setMapParamStockTickContainers(
                    TickDataLoader.buildContainers(linkedStocks, periodicity.isIntraday()));
        }
        return context;
    }

    /**
     * Returns the first bar dated at or after startDate; if every bar is earlier it returns the
     * last index rather than failing. Example with bars t0<t1<t2: a start between t0 and t1 gives
     * 1, and a start after t2 gives 2.
     */
    private int findStartIndex(List<Tick> ticks, Date startDate) {
        for (int i = 0; i < ticks.size(); i++) {
            Tick currentTick = ticks.get(i);
            if (currentTick.getDate().equals(startDate)) {
                return i;
            } else if (currentTick.getDate().after(startDate)) {
                return i;
            }
        }
        return ticks.size() - 1;
    }

    /**
     * Returns the last bar dated at or before endDate. Example with bars t0<t1<t2: an end between
     * t1 and t2 gives 1, an end before t0 gives 0 because of Math.max, and an end after t2 gives
     * 2.
     */
    private int findEndIndex(List<Tick> ticks, Date endDate) {
        for (int i = 0; i < ticks.size(); i++) {
            Tick currentTick = ticks.get(i);
            if (currentTick.getDate().equals(endDate)) {
                return i;
            } else if (currentTick.getDate().after(endDate)) {
                return Math.max(i - 1, 0);
            }
        }
        return ticks.size() - 1;
    }

    /**
     * Copies the bars whose index lies in [startIndex, endIndex] into a new list. When startIndex
     * exceeds endIndex, for example when startDate lies after endDate within the bar range, the
     * result is empty.
     */
    private List<Tick> sliceTicks(List<Tick> ticks, int startIndex, int endIndex) {
        List<Tick> slice = new ArrayList<>();
        for (int i = 0; i < ticks.size(); i++) {
            if (i >= startIndex && i <= endIndex) {
                slice.add(ticks.get(i));
            }
        }
        return slice;
    }

    /**
     * Returns the rule to track next for the given signal state and trader position,
     * or null when none applies; a skipped rule is recorded as a PASS event.
     */
    protected RuleTracker decide(StrategyTrader trader, SignalState signal) {

        // Each branch matches one exact combination of the four flags cancelled, valid, ready and
        // done; a combination not listed, such as all four false, falls through to null with no
        // event. Broadly, ready leads to rule 0 and done alone to rule 1 when the trader is flat.
        // Cancelled leads to rule 2 when long or pending long, and valid leads to rule 3 when
        // short or pending short, in both cases after dropping the pending order. When the
        // position does not fit, the rule is logged as PASS instead.
        boolean isFlat = trader.isFlat();

        // Ready without cancel or valid: a flat trader starts tracking rule 0, and any other
        // trader records rule 0 as PASS.
        if (!signal.isCancelled() && !signal.isValid() && signal.isReady() && !signal.isDone()) {
            if (isFlat) {
                return new RuleTracker(strategy.getRegle(0).getParams());
            }
            trader.addEvent(strategy.getRegle(0).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (signal.isCancelled() && !signal.isValid() && !signal.isReady() && !signal.isDone()) {
            if (trader.isPendingLong() || trader.isLong()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(2).getParams());
            }
            trader.addEvent(strategy.getRegle(2).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (!signal.isCancelled() && !signal.isValid() && !signal.isReady() && signal.isDone()) {
            if (isFlat) {
                return new RuleTracker(strategy.getRegle(1).getParams());
            }
            trader.addEvent(strategy.getRegle(1).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (!signal.isCancelled() && signal.isValid() && !signal.isReady() && !signal.isDone()) {
            if (trader.isPendingShort() || trader.isShort()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(3).getParams());
            }
            trader.addEvent(strategy.getRegle(3).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (signal.isCancelled() && !signal.isValid() && signal.isReady() && !signal.isDone()) {
            if (trader.isPendingLong() || trader.isLong()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(2).getParams());
            }
            trader.addEvent(strategy.getRegle(2).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (!signal.isCancelled() && signal.isValid() && !signal.isReady() && signal.isDone()) {
            if (trader.isPendingShort() || trader.isShort()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(3).getParams());
            }
            trader.addEvent(strategy.getRegle(3).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (!signal.isCancelled() && !signal.isValid() && signal.isReady() && signal.isDone()) {
            if (isFlat) {
                return new RuleTracker(strategy.getRegle(0).getParams());
            }
            trader.addEvent(strategy.getRegle(0).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (signal.isCancelled() && signal.isValid() && !signal.isReady() && !signal.isDone()) {
            // Both cancelled and valid: the open side decides, rule 2 for a long or pending long
            // and rule 3 for a short or pending short; otherwise rule 2 is recorded as PASS.
            if (trader.isPendingLong() || trader.isLong()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(2).getParams());
            } else if (trader.isPendingShort() || trader.isShort()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(3).getParams());
            }
            trader.addEvent(strategy.getRegle(2).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (signal.isCancelled() && !signal.isValid() && !signal.isReady() && signal.isDone()) {
            // Cancelled and done: a long is closed through rule 2, with rule 1 chained as its next
            // tracker. A short records rule 2 as PASS and a flat trader gets rule 1 alone. When
            // isFlat is false and no long or short state applies, null is returned without any
            // event.
            if (trader.isPendingLong() || trader.isLong()) {
                trader.clearPendingOrder();
                RuleTracker next = new RuleTracker(strategy.getRegle(2).getParams());
                next.setNext(new RuleTracker(strategy.getRegle(1).getParams()));
                return next;
            }
            if (!trader.isPendingShort() && !trader.isShort()) {
                if (isFlat) {
                    return new RuleTracker(strategy.getRegle(1).getParams());
                }
            } else {
                trader.addEvent(strategy.getRegle(2).getParams(), StrategySignal.SignalState.PASS, null);
            }

        } else if (!signal.isCancelled() && signal.isValid() && signal.isReady() && !signal.isDone()) {
            // Mirror of the cancelled-and-done case: a short is closed through rule 3 with rule 0
            // chained next, a long records rule 3 as PASS, and a flat trader gets rule 0.
            if (trader.isPendingShort() || trader.isShort()) {
                trader.clearPendingOrder();
                RuleTracker next = new RuleTracker(strategy.getRegle(3).getParams());
                next.setNext(new RuleTracker(strategy.getRegle(0).getParams()));
                return next;
            }
            if (!trader.isPendingLong() && !trader.isLong()) {
                if (isFlat) {
                    return new RuleTracker(strategy.getRegle(0).getParams());
                }
            } else {
                trader.addEvent(strategy.getRegle(3).getParams(), StrategySignal.SignalState.PASS, null);
            }

        } else if (signal.isCancelled() && signal.isValid() && !signal.isReady() && signal.isDone()) {
            if (trader.isPendingLong() || trader.isLong()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(2).getParams());
            } else if (trader.isPendingShort() || trader.isShort()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(3).getParams());
            }
            trader.addEvent(strategy.getRegle(2).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (signal.isCancelled() && signal.isValid() && signal.isReady() && !signal.isDone()) {
            if (trader.isPendingLong() || trader.isLong()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(2).getParams());
            } else if (trader.isPendingShort() || trader.isShort()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(3).getParams());
            }
            trader.addEvent(strategy.getRegle(2).getParams(), StrategySignal.SignalState.PASS, null);

        } else if (!signal.isCancelled() && signal.isValid() && signal.isReady() && signal.isDone()) {
            // Same handling as valid and ready, with done also set.
            if (trader.isPendingShort() || trader.isShort()) {
                trader.clearPendingOrder();
                RuleTracker next = new RuleTracker(strategy.getRegle(3).getParams());
                next.setNext(new RuleTracker(strategy.getRegle(0).getParams()));
                return next;
            }
            if (!trader.isPendingLong() && !trader.isLong()) {
                if (isFlat) {
                    return new RuleTracker(strategy.getRegle(0).getParams());
                }
            } else {
                trader.addEvent(strategy.getRegle(3).getParams(), StrategySignal.SignalState.PASS, null);
            }

        } else if (signal.isCancelled() && !signal.isValid() && signal.isReady() && signal.isDone()) {
            // Same handling as cancelled and done, with ready also set.
            if (trader.isPendingLong() || trader.isLong()) {
                trader.clearPendingOrder();
                RuleTracker next = new RuleTracker(strategy.getRegle(2).getParams());
                next.setNext(new RuleTracker(strategy.getRegle(1).getParams()));
                return next;
            }
            if (!trader.isPendingShort() && !trader.isShort()) {
                if (isFlat) {
                    return new RuleTracker(strategy.getRegle(1).getParams());
                }
            } else {
                trader.addEvent(strategy.getRegle(2).getParams(), StrategySignal.SignalState.PASS, null);
            }

        } else if (signal.isCancelled() && signal.isValid() && signal.isReady() && signal.isDone()) {
            // All four flags set: handled like cancelled and valid, with no chained rule.
            if (trader.isPendingLong() || trader.isLong()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(2).getParams());
            } else if (trader.isPendingShort() || trader.isShort()) {
                trader.clearPendingOrder();
                return new RuleTracker(strategy.getRegle(3).getParams());
            }
            trader.addEvent(strategy.getRegle(2).getParams(), StrategySignal.SignalState.PASS, null);
        }

        // Reached after any PASS event, after a case where no rule fits the position, or when no
        // combination matched.
        return null;
    }
}
