/*
 * Replays a backtest in which trades come from a given list of portfolio positions rather than
 * from the strategy's own conditions. run copies the strategy with every rule forced to a market
 * order at the open. configure builds a date-ordered list of signal records from the positions'
 * open and close dates, then walks the ticks in order, feeding each bar to a StrategyTrader and
 * submitting a signal on every tick whose date matches the next record. StrategyRun then runs the
 * trader over the same ticks, after which the callback and listeners are notified.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.SignalState;
import com.garverel.axialfinance.trading.VariableStore;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BacktestRunner extends BacktestThread {
    /**
     * Positions whose open and close dates become signals. buildOrderRecords only reads this list
     * and never changes it.
     */
    private List<Position2> portfolioOrders;

    public BacktestRunner(Object backtest, Strategy strategy,
                          Stock stock, Periodicite periodicity, ChartSeries series,
                          Date dateStart, Date dateEnd) {
        super(backtest, strategy, stock, periodicity, series, dateStart, dateEnd);
    }

    public void setPortfolioOrders(List<Position2> portfolioOrders) {
        this.portfolioOrders = portfolioOrders;
    }

    @Override
    public void run() {
        // With nothing to replay, the callback and listeners are not notified either.
        if (ticks == null || ticks.isEmpty()) {
            return;
        }

        // The copy replaces the strategy field, so the trader, the context setup and StrategyRun
        // below all see the market-at-open rules. The caller's Strategy keeps its own order
        // settings.
        strategy = copyStrategy(strategy);

        StrategyTrader trader = new StrategyTrader(strategy, stock);
        // Stops are off and end-of-day mode is on for the replay. configure is called after these
        // settings, so the bars it feeds see them.
        trader.setUseStops(false);
        trader.setEndOfDay(true);
        configure(trader);

        // This runs only after configure has already pushed every bar and signal through the
        // trader.
        StrategyRun state = new StrategyRun(strategy, stock, periodicity);
        state.run(trader, ticks);

        if (callback != null) {
            callback.onComplete();
        }

        for (StrategyListener2 l : listeners) {
            l.onChange(state, this);
        }
    }

    @Override
    protected void configure(StrategyTrader trader) {
        // portfolioOrders must be set before run is called; the records are built in date order,
        // because they are consumed from the head.
        List<SignalState> records = buildOrderRecords(portfolioOrders);

        ContexteEvaluation context = createEvaluationContext();
            context.setStock(stock);
            context.setPeriodicite(periodicity);
            context.setTickAccess(tickLookup);
            tickStore.storeTicks(ticks, periodicity);
            context.setTickContainer(tickStore);

        context.clearCaches();
        context.clearVariables(frameId);
            context.setRepository((VariableStore) ContexteBourse.get("VariablesRepository"));
            context.setIdFrame(frameId);
        // Ticks are visited in list order, and pollOrderAtDate only moves forward through the
        // records. The ticks must therefore be in ascending date order for matching records to be
        // found.
        for (int i = 0; i < ticks.size(); i++) {
            Tick tick = ticks.get(i);
                context.setDate(tick.getDate());
                context.setIndiceRelatif(i);
            context.getStrategyContext().setIntraTickOn(false);
            trader.updateBar(tick, true);
            // There is at most one record per tick, since recordAt keeps one record per date.
            SignalState order = pollOrderAtDate(records, tick.getDate());
            if (order != null) {
                // decide may return null, in which case nothing is submitted for this record.
                RuleTracker signal = decide(trader, order);
                if (signal != null) {
                    trader.submitSignal(signal);
                }
            }
        }
    }

    // Drops records dated before the given date and takes the one dated exactly on it, if any.
    private SignalState pollOrderAtDate(List<SignalState> orders, Date date) {
        if (!orders.isEmpty()) {
            // The loop always reads index 0, and the i-- after a removal cancels the loop's i++,
            // so i stays 0. It ends when the list is empty, on a match, or at the first record
            // dated after the tick. Example with records dated D1 and D3: a tick on D2 drops D1
            // and returns null without touching D3, and a tick on D3 then returns D3. A record
            // whose date has no tick is dropped unused.
            for (int i = 0; i < orders.size(); i++) {
                SignalState current = orders.get(0);
                if (date.after(current.getTimestamp())) {
                    orders.remove(0);
                    i--;
                    continue;
                }
                if (date.equals(current.getTimestamp())) {
                    return orders.remove(0);
                }
                break;
            }
        }
        return null;
    }

    // Groups the positions' open and close events into one record per date, kept in date order.
    private List<SignalState> buildOrderRecords(List<Position2> positions) {
        List<SignalState> records = new ArrayList<>();
        SignalState signal = null;
        for (Position2 position : positions) {
            // All three branches leave signal as the record for the open date, since recordAt
            // returns the existing record when there is one. The middle branch just reuses the
            // last record without searching.
            if (signal == null) {
                signal = recordAt(records, position.getOpenDate());
                // A position that is neither long nor short still gets a record, with no flag set.
                if (position.isLong()) {
                    signal.setReady(true);
                } else if (position.isShort()) {
                    signal.setDone(true);
                }
            } else if (signal.getTimestamp().equals(position.getOpenDate())) {
                if (position.isLong()) {
                    signal.setReady(true);
                } else if (position.isShort()) {
                    signal.setDone(true);
                }
            } else {
                signal = recordAt(records, position.getOpenDate());
                if (position.isLong()) {
                    signal.setReady(true);
                } else if (position.isShort()) {
                    signal.setDone(true);
                }
            }

            // Hedged positions add no closing event. For an unhedged position, a close on the
            // record's own date is merged, and any other close date goes to the record for that date.
            if (!position.isHedged()) {
                if (signal.getTimestamp().equals(position.getCloseDate())) {
                    if (position.isLong()) {
                        signal.setCancelled(true);
                    } else if (position.isShort()) {
                        signal.setValid(true);
                    }
                } else {
                    // signal now points at the close-date record, so the next position's open date
                    // is compared with this close date. Example: a long opened D1 and closed D3,
                    // then a short opened D3 and closed D5, give D1 {ready}, D3 {cancelled, done}
                    // and D5 {valid}.
                    signal = recordAt(records, position.getCloseDate());
                    if (position.isLong()) {
                        signal.setCancelled(true);
                    } else if (position.isShort()) {
                        signal.setValid(true);
                    }
                }
            }
        }

        return records;
    }

    // Returns the record dated exactly on the given date, inserting a new one in date order if absent.
    private SignalState recordAt(List<SignalState> records, Date date) {
        int i = 0;
        // A linear scan finds the first record not dated before the date. Inserting at that index
        // keeps the list ascending, with no two records on the same date.
        while (i < records.size() && records.get(i).getTimestamp().before(date)) {
            i++;
        }
        if (i < records.size() && records.get(i).getTimestamp().equals(date)) {
            return records.get(i);
        }
        SignalState record = new SignalState();
        record.setTimestamp(date);
        records.add(i, record);
        return record;
    }

    /**
     * Builds a new Strategy with the source's label, date, origin and modalities, plus fresh
     * copies of rules 0 to 3. A rule slot that is null is skipped.
     */
    private Strategy copyStrategy(final Strategy source) {
        Strategy result = new Strategy();
        result.setLibelle(source.getLibelle());
        result.setDate(source.getDate());
        result.setOrigine(source.getOrigine());
        result.setModalites(source.getModalites());
        copyRule(source, result, 0);
        copyRule(source, result, 1);
        copyRule(source, result, 2);
        copyRule(source, result, 3);
        return result;
    }

    private void copyRule(final Strategy source, final Strategy target, final int index) {
        // setRegle on the target takes only the rule, so Strategy decides which slot it fills, not
        // this index.
        Strategy2 condition = source.getRegle(index);
        if (condition != null) {
            // The stored order's fields are assigned to a new Order2, so setting the type and
            // price source below leaves the source rule's order unchanged.
            Order2 stored = condition.getParams();
            Strategy2 rule = new Strategy2(condition.getKind());
            rule.setName(condition.getName());
            rule.setRoot(condition.getRoot());
            rule.setAccountType(condition.getAccountType());
            rule.setMode(condition.getMode());
            Order2 params = new Order2();
            params.setAction(stored.getAction());
            params.setNote(stored.getNote());
            params.setStrategy(stored.getStrategy());
            params.setIndicator(stored.getIndicator());
            params.setRetries(stored.getRetries());
            params.setMultiplier(stored.getMultiplier());
            params.setAttempts(stored.getAttempts());
            params.setStopLimit(stored.getStopLimit());
            params.setStops(stored.getStops());
            // Every copied rule is switched to a market order priced at the open, whatever its
            // stored settings were; the source rule keeps its own order.
            params.setOrderType(OrderType2.MKT);
            params.setPriceSource(PriceField.OPEN);
            rule.setParams(params);
            target.setRegle(rule);
        }
    }
}
