/*
 * Base for alerts that fire from trading signals. clearEvents gathers the signals of the rule or
 * standalone signal and starts a background refresh of the quote series, and accepts rejects
 * events until that refresh ends. Each "LastTick!" streaming event is mapped to its bar date and,
 * depending on the notify mode, evaluated once per new bar or on each tick against a fresh
 * ContexteEvaluation built on the live series. Subclasses implement evaluate; applySignal keeps
 * the event list and a date-ordered signal map in step and decides whether to notify.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.NotifyMode;
import com.garverel.axialfinance.commons.SeriesContext;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.palmares.QuoteSeriesManager;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.tick.RelativeTickLookup;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Classe abstraite des alertes fondées sur des signaux de trading.
 *
 */
public abstract class AlertSignal extends Alert {
    
    /**
     * Written by the refresh thread started in clearEvents and read by accepts on the thread
     * delivering events, hence volatile.
     */
    private volatile boolean initialized;
    /** The refresh thread last started by clearEvents. */
    private volatile Thread initThread;
    /**
     * Passed as the tick lookup to each ContexteEvaluation.init call in this class.
     */
    protected TickLookup evaluator = new RelativeTickLookup();
    /**
     * Bar date of the previous tick in NOTIFY_AT_CHANGE_BAR mode; null until the first tick, so
     * the very first tick never counts as a new bar.
     */
    protected Date lastBarDate;
    
    /**
     * Signals gathered by clearEvents; merged into signalsByDate only when the first event is
     * created.
     */
    protected List<TradeSignal> signals = new ArrayList<TradeSignal>();
    /**
     * Ordered by bar date with one signal per date; a later signal for the same date replaces the
     * earlier one.
     */
    private Map<Date, TradeSignal> signalsByDate = new TreeMap<Date, TradeSignal>();
    

    public AlertSignal() {
        super();
    }
    
    @Override
    public void clearEvents() {
        super.clearEvents();
        ContexteEvaluation l = ContexteEvaluation.init(3, stock,evaluator,new TickStore(),getPeriod(), null);
        // Rebuilt on each call: a rule's session signals first, then those of each Signal2 leaf in
        // its condition tree; without a rule, the results of the standalone signal.
        signals.clear();
        if(getRule() != null) {
            if(getRule().getSessions() != null) {
                signals.addAll(getRule().getSessions());
            }
            collectSignals(getRule().getRoot().getChildren(), signals);
        } else if(getSignal() != null && getSignal().getResults() != null) {
            signals.addAll(getSignal().getResults());
        }
        // Each call starts a new thread; initThread keeps only the latest one for isInitializing.
        Thread t2 = new Thread("InitAlert type " + getAlertType().toString()) {
            @Override
            public void run() {
                QuoteSeriesManager.getInstance().refreshSeries(stock, getPeriod());
                // consider the alert initialized after the first refresh completes
                initialized = true;
            }
        };
        initThread = t2;
        t2.start();
    }
    
    public boolean isInitialized() {
        return initialized;
    }

    /** True while the refresh thread started by clearEvents is still running. */
    public boolean isInitializing() {
        // Read once into a local so the null check and isAlive test the same thread even if
        // clearEvents replaces it meanwhile.
        Thread t = initThread;
        return t != null && t.isAlive();
    }
    
    
    @Override
    public boolean accepts(StreamingEvent event) {

        if(!"LastTick!".equals(event.getTopic())) {
            return false;
        }
        if(!initialized) {
            return false;
        }
        if (getPeriod() == null) {
            logger.warning("periodicite null dans AlertSignal");
            return false;
        }
        // Stored before evaluation because newEvent and buildNotification read it.
        lastTrade = event.getTrade();
        // Clamping by the period length in seconds gives every tick of one bar the same date,
        // which both branches compare.
        Date tickDate = DateHelper.clampToSession(lastTrade.getDate(), getPeriod().getSecondes(), stock);
        if(notifyMode == NotifyMode.NOTIFY_AT_CHANGE_BAR) {
            return onNewBar(tickDate);
        } else {
            return this.handleBarDate(tickDate);
        }
    }


    private boolean handleBarDate(Date tickDate) {
        SeriesContext context = null;
        // The last event is reused only when its last tick lies in the current bar; otherwise
        // context stays null and evaluate sees a new bar.
        if(!events.isEmpty()) {
            context = events.get(events.size() - 1);
            if(!context.getLastTick().getDate().equals(tickDate)) {
                context = null;
            }
        }
        // In NOTIFY_FIRST_IN_BAR mode a bar that already produced an event is not evaluated again.
        if(context != null && notifyMode == NotifyMode.NOTIFY_FIRST_IN_BAR) {
            return false;
        } else {
            TickStore ticks = QuoteSeriesManager.getInstance().getSeries(stock.getId());
            
            // Caches of the current shared context are read before init and set on the context
            // getInstance returns afterwards, so they carry over to the new evaluation.
            Map mapCaches = null;
            if(ContexteEvaluation.getInstance() != null) {
                mapCaches = ContexteEvaluation.getInstance().getMapCaches();
            }
            ContexteEvaluation l = ContexteEvaluation.init(3, stock,evaluator,ticks,getPeriod(), null);
            if(mapCaches != null) {
                ContexteEvaluation.getInstance().setMapCaches(mapCaches);
            }
            if(l.getTicks().isEmpty()) {
                return false;
            } else {
                Tick tick = l.getTicks().get(l.getTicks().size() - 1);
                // Points the relative index at the latest bar, e.g. 120 ticks give index 119.
                l.setIndiceRelatif(l.getTicks().size() - 1);
                return evaluate(tick,context);
            }
        }
    }

    private boolean onNewBar(Date tickDate) {
        // Needs a previous date and a strictly later one: ticks at 10:00, 10:00, then 10:05 give
        // false, false, true; an earlier date gives false but is still recorded.
        boolean newBar = lastBarDate != null && tickDate.after(lastBarDate);
        lastBarDate = tickDate;
        if(newBar) {
            TickStore ticks = QuoteSeriesManager.getInstance().getSeries(stock.getId());
            
            Map mapCaches = null;
            if(ContexteEvaluation.getInstance() != null) {
                mapCaches = ContexteEvaluation.getInstance().getMapCaches();
            }
            ContexteEvaluation l = ContexteEvaluation.init(3, stock,evaluator,ticks,getPeriod(), null);
            if(mapCaches != null) {
                ContexteEvaluation.getInstance().setMapCaches(mapCaches);
            }
            if(l.getTicks().isEmpty()) {
                return false;
            } else {
                Tick tick = l.getTicks().get(l.getTicks().size() - 1);
                l.setIndiceRelatif(l.getTicks().size() - 1);
                // Evaluated with no context, so each new bar is treated as its own event.
                return evaluate(tick,null);
            }
        } else {
            return false;
        }
    }


    protected abstract boolean evaluate(Tick tick, SeriesContext context);


    protected boolean applySignal(boolean ok, Tick tick, Date tickDate, SeriesContext context) {
        Map caches = null;
        TradeSignal signal = null;

        // The signal comes from the buy cache if present, else the sell cache, under the key
        // "SignalEvent"; a cache without one drops any signal stored for this tick's date.
        caches = ContexteEvaluation.getInstance().getCache("TBOUGBuy");
        if(caches == null) {
            caches = ContexteEvaluation.getInstance().getCache("TBOUGSell");
        }
        if(caches != null) {
            signal = (TradeSignal) caches.get("SignalEvent");
            if(signal == null) {
                signalsByDate.remove(tick.getDate());
            }
        }
        if(signal != null) {
            TradeSignal oldSignal = signalsByDate.get(signal.getTick().getDate());

            // Keyed by the signal's own tick date, which may differ from the current tick.
            signalsByDate.put(signal.getTick().getDate(), signal);

            if(events.isEmpty()) {
                events.add(newEvent(tick, signalsByDate));
                loadSignalMap();
            } else {
                // Later signals replace the last event with one built from the updated map; a
                // CANCELLED signal only removes it.
                SeriesContext c = events.get(events.size() - 1);
                events.remove(c);
                if(signal.getStatus() != TradeSignal.SignalStatus.CANCELLED) {
                    c = newEvent(tick, signalsByDate);
                    events.add(c);
                }
            }
            // Notifies only for a FIXED signal on a date that had none before, so repeated ticks
            // updating the same signal do not notify again.
            if(oldSignal == null && signal.getStatus() == TradeSignal.SignalStatus.FIXED) {
                return true;
            } else {
                return false;
            }
        } else if(ok) {
            // Without a signal, a true condition extends the reused event to this tick or opens a
            // new one with no orders; both notify.
            if(context != null) {
                context.setLastTick(tick);
                return true;
            } else {
                events.add(newEvent(tick, (Map) null));
                return true;
            }
        } else {
            // The removed event is the reused context that handleBarDate took from the end of the
            // list.
            if(context != null && notifyMode == NotifyMode.NOTIFY_ALWAYS) {
                events.remove(events.size() - 1);
            }
        }
        return false;
    }


    private void loadSignalMap() {
        for(TradeSignal s : signals) {
            signalsByDate.put(s.getTick().getDate(), s);
        }
    }
    
    /**
     * Clears both signal stores but leaves events and lastBarDate untouched.
     */
    public void reset() {
        signals.clear();
        signalsByDate.clear();
    }

    @Override
    protected SeriesContext newEvent(Tick tick, Map<Date, TradeSignal> orders) {
        // Relies on lastTrade, set by accepts before any evaluation; the trade takes its stock
        // from lastTrade and its date, close and volume from the tick.
        Trade t = new Trade(lastTrade.getStock(), tick.getDate(), tick.getClose(), tick.getVolume());
        SeriesContext rec = new SeriesContext();
        rec.setPosition(barNumber);
        rec.setPeriodicite(getPeriod());
        rec.setTrade(t);
        rec.setLastTick(tick);
        rec.setState(feed);
        rec.setOrdersByDate(orders);
        return rec;
    }

    @Override
    public AlertSettings buildNotification() {
        AlertSettings alerta = super.buildNotification();
        alerta.setSymbol(labelFor(stock));
        try {
            alerta.setDescription(detail());
        } catch(java.lang.Exception e) {
            alerta.setDescription("?");
        }
        alerta.setTriggerTime(lastTrade.getDate());
        return alerta;
    }

    protected abstract String labelFor(Stock stock);

    protected abstract String detail();

    /**
     * Depth-first walk: composite nodes are descended into, Signal2 leaves add their signals,
     * other nodes are skipped.
     */
    private void collectSignals(Collection col, List<TradeSignal> signals2) {
        for(Object cond : col) {
            if(cond instanceof CompositeConditionNode) {
                collectSignals(((CompositeConditionNode) cond).getChildren(), signals2);
            } else if(cond instanceof Signal2) {
                ((Signal2) cond).fillSignals(signals2);
            }
        }
    }

    /**
     * Removes only the last collected signal, and only when it falls on the same bar as tick.
     */
    protected void dropSameBarSignal(Tick tick) {
        if(!signals.isEmpty()) {
            TradeSignal last = signals.get(signals.size() - 1);
            if(last.getTick().getDate().equals(tick.getDate())) {
                signals.remove(last);
            }
        }

    }
}
