/*
 * Hosts the screening screen, with the options panel on top and a vertical split below holding
 * portfolio positions and signal results. It registers itself as the options panel's receiver, so
 * a compute click arrives here as "doscan" and starts a StrategyRunner built from the current
 * options and portfolio. Events whose source is a StrategyRun go to the portfolio ("showclosing")
 * or to the results list ("showopening"), and a strategy change refreshes the results.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ScreeningPanel extends JPanel implements ActionListener
{
	private ScreeningOptionsPanel screeningOptions;
	private PortfolioPositionsPanel portfolioPanel;
	private SignalsPanel resultsPanel;

	public ScreeningPanel()
	{
		setOpaque(false);
		setLayout(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		screeningOptions = new ScreeningOptionsPanel();
		// Replaces the options panel's default self-listener, so "doscan" and "change.strategy"
		// reach actionPerformed below.
		screeningOptions.setActionListener(this);

		portfolioPanel = new PortfolioPositionsPanel();
		portfolioPanel.setStrategyOwner(screeningOptions);
		
		resultsPanel = new SignalsPanel();
		resultsPanel.setContext(screeningOptions);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, portfolioPanel, resultsPanel);
		splitPane.setDividerSize(3);
		// The top pane receives 40% of any extra height when the split is resized.
		splitPane.setResizeWeight(0.4);
		
		add(screeningOptions, BorderLayout.NORTH);
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * restoreSettings must run before the first scan, since the options have no mode or
	 * periodicity until then.
	 */
	public void refresh()
	{
		screeningOptions.restoreSettings();
		portfolioPanel.refreshAll();
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if ("doscan".equals(event.getActionCommand()))
		{
			// Old signals and results are cleared before the checks below, so a rejected scan
			// still leaves them cleared.
			portfolioPanel.invalidateSignals();
			
			resultsPanel.refresh();
			
			ProgressDialog2 pd = new ProgressDialog2();
			pd.setMaximum(100);

			StrategyRunner runner = new StrategyRunner();
			runner.setStrategy(screeningOptions.getSelectedStrategy());
			runner.setPortfolio(portfolioPanel.getPortfolio());
			runner.setStocks(screeningOptions.getSelectedStocks());
			runner.setDate(screeningOptions.getScreenDate());
			runner.setPeriodicity(screeningOptions.getPeriodicity());
			runner.setListener(this);  
			runner.setProgressDialog(pd);

			// Checks run in the order strategy, portfolio, stocks. Only the first missing one is
			// reported, and the runner starts only when all three are present.
			if (screeningOptions.getSelectedStrategy() == null)
				JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.ecreqynostrat"), 
						Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			else
			if (portfolioPanel.getPortfolio() == null)
				JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.no.select.ptf"), 
						Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			else
			if (screeningOptions.getSelectedStocks() == null)
				JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.noselstock"), 
						Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			else
				runner.start();
		}

		else if ("showclosing".equals(event.getActionCommand()))
			portfolioPanel.onStrategyUpdated((StrategyRun)event.getSource());
			
		else if ("showopening".equals(event.getActionCommand()))
			resultsPanel.addSignal((StrategyRun)event.getSource());
		
		else if ("change.strategy".equals(event.getActionCommand())) 
			resultsPanel.refresh();
	}
}
