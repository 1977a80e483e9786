/*
 * Backtests one strategy over each stock of a list in turn. Each stock runs on its own backtester
 * thread, which is joined before the next stock starts, and every non-null result is collected.
 * Quotes are loaded per stock, progress is reported after each stock, and the loop stops early
 * once scanning ends or the progress dialog is cancelled. An invalid subscription closes the
 * progress dialog and shows an information message instead.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicatortools.CompositeSequence;
import com.garverel.axialfinance.trading.strategies.BacktestThread;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyBacktester;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

public class StockListStrategyRun extends AbstractBacktest {

    public StockListStrategyRun() {
    }

    public void setStocks(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void execute() {
        if (strategy.subscriptionValid()) {
            // reset the variators of every rule before testing the stocks
            for (int k = 0; k < Strategy2.KIND_ORDER.length; k++) {
                Strategy2 rule = strategy.getRegle(Strategy2.KIND_ORDER[k]);

                HashSet regleVariateurs = new HashSet<>();
                rule.collectVariateurs(rule.getRoot(), regleVariateurs);
                // Each composite is built only so reset can be called on it, and none is kept
                // after the loop.
                CompositeSequence localComposite = new CompositeSequence(new ArrayList<>(regleVariateurs));
                localComposite.reset();
            }
            // An empty stock list runs no backtest and reports no progress.
            for (int i = 0; i < stocks.size(); i++) {
                // Checked before each stock, so a cancel takes effect once the current backtest
                // has finished.
                if (!((EquityPanel) ContexteBourse.get("EcranEquity")).isScanning() || ((EquityPanel) ContexteBourse.get("EcranEquity")).getProgressDialog().isCancelled()) {
                    return;
                }

                Stock stock = stocks.get(i);
                // Unlike the parameter run, quotes are loaded again for each stock.
                ChartSeries quotes = loadQuotes(stock, periodicity);
                
                BacktestThread backtest = new StrategyBacktester(this, strategy, stock, periodicity, quotes, beginDate, endDate);
                backtest.addListener(this);
                backtest.addListener(((EquityPanel)ContexteBourse.get("EcranEquity")).getGlobalReport());
                backtest.addListener(((EquityPanel)ContexteBourse.get("EcranEquity")).getOptimReport());
                backtest.start();
                try {
                    // join keeps the backtests sequential; an interrupt is printed and the next
                    // stock is still processed.
                    backtest.join();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                // Progress counts the stocks done over the list size.
                fireProgress(i + 1, stocks.size());
            }
        } else {
            ((EquityPanel)ContexteBourse.get("EcranEquity")).getProgressDialog().dispose();
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.abonwrong"), Messages.getLocalizedString("word.info"), 1);
        }
    }

    @Override
    public void onChange(StrategyRun result, Object src) {
        if (result != null) {
            // Results are kept in the order they are reported, with the bar count set to 0 rather
            // than the 2 used for parameter runs.
            result.setNbBars(0);
            results.add(result);
        }
    }
}
