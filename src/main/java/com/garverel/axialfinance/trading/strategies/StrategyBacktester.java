/*
 * Replays a strategy over the inherited tick range one bar at a time, as if each bar had just
 * closed. Each pass sets the bar's date and position in the evaluation context, reloads the tick
 * store with the ticks up to that bar, and runs the StrategyTrader in a fixed order: bar update,
 * pending orders, stops, strategy evaluation, then submission of the chosen rule.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.ProgressEvent;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.SignalState;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.logging.Level;

public class StrategyBacktester extends BacktestThread {

    public StrategyBacktester(Object dispatcher, Strategy strategy, Stock stock,
            Periodicite periodicity, ChartSeries series, Date startDate, Date endDate) {
        super(dispatcher, strategy, stock, periodicity, series, startDate, endDate);
    }

    @Override
    protected void configure(StrategyTrader trader) {

        ContexteEvaluation c = createEvaluationContext();

        for (int i = startIndex; i <= endIndex; i++) {

            Date date = ticks.get(i).getDate();

            c.setDate(date);
            // Rang counts the bars left to the end: endIndex 120 and i 117 give 3, and the last
            // bar gives 0.
            c.setRang(endIndex - i);
            c.setIndiceRelatif(i - startIndex);

            // The evaluation context sees the ticks up to this bar, the last one being the bar
            tickStore.storeTicks(ticks.subList(0, i + 1), periodicity);
            c.getStrategyContext().setIntraTickOn(false);

            evaluateBar(trader, c);

            if (callback != null) {
                ProgressEvent progress = new ProgressEvent();
                // Over indices 10 to 20, total is 10 and current runs from 0 to 10.
                progress.setTotal(endIndex - startIndex);
                progress.setCurrent(i - startIndex);
                callback.onData(progress);
            }
        }
    }

    private void evaluateBar(StrategyTrader trader, ContexteEvaluation c) {
        SignalState signal;

        // True marks a close of bar, so updateBar advances its bar counters before any order is
        // handled.
        trader.updateBar(tickLookup.getTick(0), true);

        // Micro model
        c.getStrategyContext().setBrokerOrder(null);
        c.setCashAvailable(trader.getOrderRecord().getCash());

        // Executer les ordres en attente suite aux stops ou aux soumissions en
        // précédent appel
        trader.processPendingOrders();

        // Gere les stops en premier
        trader.computeStopOrder();

        // Stops run before evaluation, so the strategy sees the position after a stop exit; the
        // stop execution kept by the trader can make submitSignal ignore the signal.
        try {
            signal = strategy.evaluate(trader);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Erreur d'évaluation de la stratégie", ex);
            return;
        }
        if (!strategy.isDateRefOk()) {
            logger.warning("Impossible évaluer strategy " + strategy.getLibelle() + " le " + c.getDate());
            return;
        }

        // Gestion des ordres programmes a des dates fixes (test)
        RuleTracker ruleToSubmit = null;

        // With forceClose set, the strategy's decision is ignored and only the fixed-date order
        // from createScheduledOrder can be submitted.
        if (!forceClose) {
            ruleToSubmit = decide(trader, signal);
        } else {
            ruleToSubmit = createScheduledOrder(c);
        }

        if (ruleToSubmit != null) {
            ruleToSubmit.getRule().setStock(stock);
            
            c.getStrategyContext().setBrokerOrder(ruleToSubmit.getRule());
            signal.setTimestamp(c.getDate());
            signal.setSelected(false);

            // Notifie l'état au trader
            trader.submitSignal(ruleToSubmit); 
        }
    }

    /**
     * Returns an order only on the bar dated startDate: rule 0 when maxTicks is 0, rule 1 when it
     * is 1, otherwise null.
     */
    private RuleTracker createScheduledOrder(ContexteEvaluation c) {
        if (maxTicks == 0) {
            if (c.getDate().equals(startDate)) {
                return new RuleTracker(strategy.getRegle(0).getOrder());
            }
        } else if (maxTicks == 1 && c.getDate().equals(startDate)) {
            return new RuleTracker(strategy.getRegle(1).getOrder());
        }
        return null;
    }
}
