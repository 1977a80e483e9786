/*
 * Backtests a list of strategies one after another against a single stock and collects the
 * resulting runs. execute checks that strategies and a stock are set and loads the quotes once for
 * the inherited periodicity. For each strategy it then resets the variators and runs a
 * StrategyBacktester thread to completion before starting the next, reporting progress after each
 * one. The backtester reports back through onChange, which stores each run with nbBars 1;
 * EquityChartPanel labels runs with that value by their strategy name.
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
import java.util.List;

import javax.swing.JOptionPane;

public class EquityStrategyRunner extends AbstractBacktest
{

	public void setStock(Stock stock) {
		this.stock = stock;
	}
	
	public void setStrategies(List<Strategy> strategies) {
		this.strategies = strategies;
	}
	
	@Override
	protected void execute() {

		
		// With no strategies or no stock, the error is shown and the progress dialog is closed
		// before returning.
		if(strategies.isEmpty())
		{
			JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.ecreqynostrat"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			((EquityPanel)ContexteBourse.get("EcranEquity")).getProgressDialog().dispose();
			return;
		}
		
		if(stock == null)
		{
			JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.noselstock"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			((EquityPanel)ContexteBourse.get("EcranEquity")).getProgressDialog().dispose();
			return;
		}
		
		// Loaded once and shared by every backtester.
		ChartSeries strategyChart  = loadQuotes(stock, periodicity);
								
		for(int i=0; i<strategies.size(); i++)
		{
			// Checked before each strategy: if the scan has stopped or the dialog was cancelled,
			// the method returns at once, without a last progress update or closing the dialog.
			if(!((EquityPanel)ContexteBourse.get("EcranEquity")).isScanning() || ((EquityPanel)ContexteBourse.get("EcranEquity")).getProgressDialog().isCancelled())
				return;
			
			Strategy strategy = strategies.get(i);
	
			boolean isValid = strategy.subscriptionValid();
			
			if(isValid)
			{
				// For each rule kind, the variators are gathered into a set so that each appears
				// once, then reset together through a CompositeSequence before the backtest.
				for(int j=0; j<Strategy2.KIND_ORDER.length; j++)
				{
					Strategy2 regle = strategy.getRegle(Strategy2.KIND_ORDER[j]);
					HashSet variateurs = new HashSet<>();
					regle.collectVariateurs(regle.getRoot(), variateurs);
					
					new CompositeSequence(new ArrayList<>(variateurs)).reset();
				}				
				
				StrategyBacktester backtester = new StrategyBacktester(this, strategy, stock, periodicity, strategyChart, beginDate, endDate);
				backtester.addListener(this);
				backtester.addListener(((EquityPanel)ContexteBourse.get("EcranEquity")).getGlobalReport());			
				backtester.addListener(((EquityPanel)ContexteBourse.get("EcranEquity")).getOptimReport());
				backtester.start();
				try {
					// The join makes the strategies run strictly in order; an interrupt is only
					// printed, and the loop goes on.
					backtester.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
			else
			{
				JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.abonwrong"), Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
			}
			
			// Invalid subscriptions also count, so progress reaches strategies.size() when the
			// loop completes.
			fireProgress(i+1, strategies.size());
		}

	}

	@Override
	public void onChange(StrategyRun strategyRun, Object source) {
	
		// Null runs are ignored; every other run is marked with scan mode 1 (nbBars) before it is
		// stored.
		if(strategyRun != null)
		{
			strategyRun.setNbBars(1);
			results.add(strategyRun);
		}
	}

}
