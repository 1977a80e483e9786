/*
 * Runs one backtest of a single strategy on a single stock for each combination of the strategy's
 * variator values, and tags each result with the values it was run with. onStart must run before
 * execute, because it builds the combination sequence that execute walks. execute loads the quotes
 * once, then for each combination runs a backtester thread to completion before advancing the
 * sequence. It stops early if scanning ends or the progress dialog is cancelled.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicatortools.CompositeSequence;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyBacktester;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JOptionPane;

public class ParameterizedStrategyRun extends AbstractBacktest {

    /**
     * Sequence over the value combinations of all variators; its current items are what onChange
     * records on each result.
     */
    private CompositeSequence ruleStocks;

    public ParameterizedStrategyRun() {
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void onStart() {
        // A set keeps a variator that several rule trees share only once, so it is varied once
        // across all rule kinds.
        HashSet variators = new HashSet<>();
        for (int k = 0; k < Strategy2.KIND_ORDER.length; k++) {
            Strategy2 rule = strategy.getRegle(Strategy2.KIND_ORDER[k]);
            rule.collectVariateurs(rule.getRoot(), variators);
        }
        ruleStocks = new CompositeSequence(new ArrayList<>(variators));
    }

    @Override
    protected void execute() {
        if (strategy.subscriptionValid()) {
            // With no combination there is nothing to test, so the user gets an error and the
            // progress dialog is closed.
            if (ruleStocks.size() == 0) {
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.ecreqynovarparm"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                ((EquityPanel) ContexteBourse.get("EcranEquity")).getProgressDialog().dispose();
                return;
            }
            int n = ruleStocks.size();

            // Reset so the first backtest runs with the first combination.
            ruleStocks.reset();

            // Quotes depend only on stock and periodicity, so they are loaded once for all
            // combinations.
            ChartSeries
                quotes = loadQuotes(stock, periodicity);

            // one backtest per combination of variator values
            for (int i = 0; i < n; i++) {
                if (!((EquityPanel) ContexteBourse.get("EcranEquity")).isScanning() || ((EquityPanel) ContexteBourse.get("EcranEquity")).getProgressDialog().isCancelled()) {
                    return;
                }

                StrategyBacktester backtest = new StrategyBacktester(this, strategy, stock, periodicity, quotes, beginDate, endDate);
                backtest.addListener(this);
                backtest.addListener(((EquityPanel)ContexteBourse.get("EcranEquity")).getGlobalReport());
                backtest.addListener(((EquityPanel)ContexteBourse.get("EcranEquity")).getOptimReport());
                backtest.start();
                try {
                    // join runs the backtests one at a time, so results reported during a run see
                    // that run's combination, and advance happens only after it ends; an interrupt
                    // is printed and the loop goes on.
                    backtest.join();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                // Reports progress as done over total, for example 3 of 40 after the third
                // combination.
                fireProgress(i + 1, n);

                ruleStocks.advance();
            }
        } else {
            ((EquityPanel)ContexteBourse.get("EcranEquity")).getProgressDialog().dispose();
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.abonwrong"), Messages.getLocalizedString("word.info"), 1);
        }
    }

    @Override
    public void onChange(StrategyRun result, Object src) {
        if (result != null) {
            // Each kept result gets the current variator values from the sequence.
            result.setNbBars(2);
            result.initVariators(ruleStocks.getItems());
            results.add(result);
        }
    }
}
