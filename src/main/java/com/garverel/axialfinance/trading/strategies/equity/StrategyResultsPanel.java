/*
 * Swing panel that lists strategy runs in a sortable table, filtered by two checkboxes. The
 * construction loads every saved run into allResults. onChange appends new runs and may persist
 * them. applyFilters rebuilds visibleResults from allResults and pushes it to the table model. A
 * double-click records selectedResult, which the filters use as their reference, and opens a
 * report. The Delete key and the context menu remove selected runs after confirmation, and the
 * context menu can also replay the selected run's positions on the current chart through a
 * BacktestRunner.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.graphiques.chart.GraphContext;
import com.garverel.axialfinance.graphiques.chart.StockChartFrame;
import com.garverel.axialfinance.persistence.StrategyPersistence;
import com.garverel.axialfinance.trading.strategies.BacktestRunner;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyListener2;
import com.garverel.axialfinance.trading.strategies.StrategyReportDialog;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.event.KeyPressListener;
import com.garverel.commun.ui.event.MultiClickListener;
import com.garverel.commun.ui.event.PopupTriggerListener;
import com.garverel.commun.ui.renderer.ThresholdColor;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * This Performances Panel
 */
public class StrategyResultsPanel extends JPanel implements StrategyListener2
{
	/**
	 * Its model rows are visibleResults, so view row indexes must be converted to model indexes
	 * before indexing that list.
	 */
	private DataTable<StrategyRun> resultTable;
	/**
	 * Set only by the double-click handler; both the filters and showSignals depend on it.
	 */
	private StrategyRun selectedResult;
	private JCheckBox stockFilter, strategyFilter;
	/**
	 * allResults holds every known run; visibleResults is the filtered subset backing the table,
	 * mutated in place.
	 */
	private List<StrategyRun> allResults, visibleResults;

	//-----------------------------------------------------------------------------
	public StrategyResultsPanel()
	{
		super();

		setLayout( new BorderLayout());
		setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5));

		// Format des nombres
		NumberFormat df = NumberFormat.getInstance(Locale.getDefault());
		// Fixed two decimals in the default locale; in an English locale 1234.5 is shown as
		// 1,234.50.
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		stockFilter = new JCheckBox( Messages.getLocalizedString( "lib.stockselect"));
		stockFilter.setOpaque( false);
		// Toggling either box re-runs applyFilters immediately.
		stockFilter.addActionListener( event -> applyFilters());
		strategyFilter = new JCheckBox( Messages.getLocalizedString( "lib.stratselect"));
		strategyFilter.setOpaque( false);
		strategyFilter.addActionListener( event -> applyFilters());

		// Fichiers des résultats
		allResults = StrategyPersistence.getInstance().loadAll();

		// Table des résultats des stratégies
		
		resultTable = new DataTable<>(new Column2<StrategyRun>().setLocalizedTitle("lib.ref").setWidth(50).setColumnClass(String.class).alignLeft().setValueGetter(StrategyRun::getRunId),//Ref
				new Column2<StrategyRun>().setLocalizedTitle("word.stock").setWidth(120).setColumnClass(String.class).bold().setValueGetter(sr -> sr.getStock().getName()).setComparator(Collator.getInstance()),//Actions
				new Column2<StrategyRun>().setLocalizedTitle("word.strategy").setWidth(120).setColumnClass(String.class).setValueGetter(sr -> sr.getStrategy().getLibelle()),//Stratégie
				new Column2<StrategyRun>().setLocalizedTitle("word.quote").setWidth(70).setColumnClass(String.class).alignLeft().setValueGetter(sr -> sr.getPeriodicity().getLabel()), // Bougies
				new Column2<StrategyRun>().setLocalizedTitle("word.begin").setWidth(80).setColumnClass(Date.class).alignLeft().setValueGetter(sr -> sr.getMetrics().getStartDate()).setFormatter(PriceFormats.getDotDate()),// Début
				new Column2<StrategyRun>().setLocalizedTitle("word.end").setWidth(80).setColumnClass(Date.class).alignLeft().setValueGetter(sr -> sr.getMetrics().getEndDate()).setFormatter(PriceFormats.getDotDate()), //Fin
				new Column2<StrategyRun>().setLocalizedTitle("lib.invest.cap").setWidth(80).setColumnClass(Double.class).alignLeft().setValueGetter(sr -> sr.getMetrics().getInvestedCapital()).setFormatter(PriceFormats.getUpToTwoDecimals()), //Capital investi
				new Column2<StrategyRun>().setLocalizedTitle("lib.net.profit").setWidth(70).setColumnClass(Double.class).alignRight().setValueGetter(sr -> sr.getMetrics().getNetProfit()).setFormatter(df).setForegroundColor(new ThresholdColor()), //Bénéfices Nets
				new Column2<StrategyRun>().setLocalizedTitle("lib.pc.profit.cum").setWidth(70).setColumnClass(Double.class).alignLeft().setValueGetter(sr -> sr.getMetrics().getCumulativeGainPercent()).setFormatter(PriceFormats.getPercentTwoDecimals()).setForegroundColor(new ThresholdColor()),// Bénéfices Cumulés
				new Column2<StrategyRun>().setTitle("R.O.I").setWidth(70).setColumnClass(Double.class).alignLeft().setValueGetter(sr -> sr.getMetrics().getRoi()).setFormatter(PriceFormats.getPercent()).setForegroundColor(new ThresholdColor()),// R.O.I
				new Column2<StrategyRun>().setLocalizedTitle("lib.profit.year").setWidth(70).setColumnClass(Double.class).alignLeft().setValueGetter(StrategyRun::getScore).setFormatter(PriceFormats.getPercent()).setForegroundColor(new ThresholdColor()),// Pc Bénéf/An
				new Column2<StrategyRun>().setTitle("DrawDown").setWidth(70).setColumnClass(Double.class).alignRight().setValueGetter(StrategyRun::getCapital).setFormatter(df)); // DrawDown
		
		resultTable.setColumnControlVisible( false);
		resultTable.getTableHeader().setReorderingAllowed( true);
		resultTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// A double-click stores the run as selectedResult but does not refilter; the new reference
		// takes effect the next time a box is toggled.
		resultTable.addMouseListener( new MultiClickListener( 2, event -> {
			if( resultTable.getSelectedRow() >= 0) {
				// Conversion is needed because sorting can reorder view rows relative to
				// visibleResults.
				selectedResult = visibleResults.get( resultTable.convertRowIndexToModel( resultTable.getSelectedRow()));
				new StrategyReportDialog( selectedResult).show();
			}
		}));

		// The menu is rebuilt on each trigger, so its label reflects whichever chart is current at
		// that moment.
		resultTable.addMouseListener( new PopupTriggerListener( event -> buildContextMenu().show( event.getComponent(), event.getX(), event.getY())));

		// An empty list skips the Delete handling entirely; otherwise deleteSelected still asks
		// for confirmation.
		resultTable.addKeyListener( new KeyPressListener( KeyEvent.VK_DELETE, event -> {
			if( !visibleResults.isEmpty())
				deleteSelected();
		}));

		// Must exist before applyFilters, which clears it; with no run selected yet, every loaded
		// run is shown.
		visibleResults = new ArrayList<>();
		applyFilters();

		add( buildToolbar(), BorderLayout.NORTH);
		add( new JScrollPane( resultTable), BorderLayout.CENTER);
	}

	// ---------------------------------------------------------
	private JPanel buildToolbar()
	{
		JButton save = new JButton( Icons.circleIcon.getIcon());
		save.setMargin( new Insets( 0, 0, 0, 0));
		save.setToolTipText( Messages.getLocalizedString( "verb.export") + " " + Messages.getLocalizedString( "onglet.global.report"));
		save.setOpaque( false);
		// The exporter receives visibleResults, so only the runs passing the current filters are
		// exported.
		save.addActionListener( event -> new GlobalReportExporter( Messages.getLocalizedString( "onglet.global.report"), visibleResults).showExportDialog());
		
		JPanel p = new JPanel( new MigLayout( "ins 0, fill", "[right]null:100:100[left]"));
		p.setOpaque( false);
		p.setPreferredSize( new Dimension( 100, 29));
		p.setBorder( BorderFactory.createEmptyBorder( 2, 5, 3, 1));
		p.add( stockFilter);
		p.add( strategyFilter);
		// The export button is docked east at a fixed 25 by 25 size, while the two checkboxes flow
		// in the remaining columns.
		p.add( save, "dock east, width 25!, height 25!, top"); // East
		return p;
	}

	// ---------------------------------------------------------
	@Override
	public void onChange(StrategyRun run, Object source)
	{
		// The list change and refiltering run on the Swing event thread. Saving below runs on the
		// caller's thread and can happen before the row appears.
		SwingUtilities.invokeLater(() -> {
			allResults.add(run);
			applyFilters();
		});
		// Whether to save depends on the source. GraphContext sources use the
		// strategy.graph.result.save preference and AbstractBacktest sources use
		// strategy.equit.result.save, both defaulting to false. Runs from any other source are
		// never saved here.
		if (((source instanceof GraphContext) && PreferencesStore.getInstance().getDataConfiguration().getBoolean("strategy.graph.result.save", false))
				|| ((source instanceof AbstractBacktest) && PreferencesStore.getInstance().getDataConfiguration().getBoolean("strategy.equit.result.save", false)))
		{
			StrategyPersistence.getInstance().save(run);
		}
	}

	/**
	 * Matches on stock id and strategy code and returns a new list, which is empty when nothing
	 * matches. It reads allResults directly on the caller's thread.
	 */
	public List<StrategyRun> findResults(Strategy strategy, Stock stock)
	{
		List<StrategyRun> results = new ArrayList<>();
		for( StrategyRun result : allResults)
		{
			if( result.getStock().getId() == stock.getId() && strategy.getCode().equals( result.getStrategy().getCode()))
				results.add( result);
		}
		return results;
	}

	private void applyFilters()
	{
		// visibleResults is the list handed to the table model, so it is cleared and refilled in
		// place rather than replaced. Until a run has been selected, the filter boxes are
		// ignored and every run is shown.
		visibleResults.clear();
		
		// The two boxes give four cases: neither box means all runs, stock only means the same
		// stock id as the selected run, strategy only means the same strategy label, and both
		// means both conditions must hold.
		if( selectedResult == null || (!stockFilter.isSelected() && !strategyFilter.isSelected()))
			visibleResults.addAll( allResults);
		
		else if( stockFilter.isSelected() && !strategyFilter.isSelected()) {
			for( StrategyRun r : allResults) {
				if( r.getStock().getId() == selectedResult.getStock().getId())
					visibleResults.add( r);
			}
		}
		
		else if( !stockFilter.isSelected() && strategyFilter.isSelected()) {
			for( StrategyRun r : allResults) {
				// Strategies are compared by label here, whereas findResults compares them by
				// code.
				if( r.getStrategy().getLibelle().equals( selectedResult.getStrategy().getLibelle()))
					visibleResults.add( r);
			}
		}
		else if( stockFilter.isSelected() && strategyFilter.isSelected()) {
			for( StrategyRun r : allResults) {
				if( r.getStrategy().getLibelle().equals( selectedResult.getStrategy().getLibelle())
						&& r.getStock().getId() == selectedResult.getStock().getId())
					visibleResults.add( r);
			}
		}
		// The model receives the same visibleResults instance, and the row update is deferred to
		// the event thread.
		SwingUtilities.invokeLater(() -> ((DataTableModel<StrategyRun>) resultTable.getModel()).setRows( visibleResults));
	}
	
	// ---------------------------------------------------------
	private void deleteSelected()
	{
		int r = JOptionPane.showConfirmDialog( ContexteBourse.getPlatform(),
				Messages.getLocalizedString( "word.confirm") + " ?", 
				Messages.getLocalizedString( "word.confirm"),
				JOptionPane.YES_NO_OPTION);
		
		if( r == JOptionPane.YES_OPTION) {
			// All selected view rows are mapped against visibleResults before it changes, since
			// applyFilters only runs after the loop.
			for( int selectedRow : resultTable.getSelectedRows()) 
			{
				StrategyRun toDelete = visibleResults.get( resultTable.convertRowIndexToModel( selectedRow));
				StrategyPersistence.getInstance().delete( toDelete);
				// Each run is deleted from storage and from allResults; visibleResults is rebuilt
				// afterwards by applyFilters.
				allResults.remove( toDelete);
			}
			applyFilters();
		}
	}
	
	// ---------------------------------------------------------
	private JPopupMenu buildContextMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		
		// The menu label shows the open chart's stock name, or "?" when no chart context exists.
		GraphContext context = ContexteBourse.getEcranGraphiques().getGraphContext();
		String title = "?";
		if( context != null)
			title = context.getSettings().getStock().getName();
		
		JMenuItem item = new JMenuItem( Messages.format( "menu.backtest.signaux", title));
		menu.add( item);
		// Does nothing until a run has been double-clicked.
		item.addActionListener( event -> {
			if( selectedResult != null)
				showSignals();
		});
		
		menu.addSeparator();
		
		JMenuItem supp = new JMenuItem( Messages.getLocalizedString( "verb.delete"));
		menu.add( supp);
		supp.addActionListener( e -> deleteSelected());
		
		return menu;
	}
	
	// ---------------------------------------------------------
	private void showSignals()
	{
		GraphContext context = ContexteBourse.getEcranGraphiques().getGraphContext();
		// Checks run in order: an open chart, a matching periodicity, non-empty saved positions,
		// then chart ticks; each failure shows a warning and stops.
		if( context == null)
		{
			JOptionPane.showMessageDialog( ContexteBourse.getPlatform(),
				Messages.getLocalizedString( "mes.ecrangraphique2"), Messages.getLocalizedString( "word.error"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		if( !isSamePeriodicity( context, selectedResult.getPeriodicity()))
		{
			JOptionPane.showMessageDialog( ContexteBourse.getPlatform(),
				Messages.getLocalizedString( "mes.ecrangraphique8"), Messages.getLocalizedString( "word.error"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		List<?> positions = selectedResult.getPositions();
		
		if( positions == null || positions.isEmpty())
		{
			JOptionPane.showMessageDialog( ContexteBourse.getPlatform(),
				Messages.getLocalizedString( "mes.ecrangraphique9"), Messages.getLocalizedString( "word.error"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// Uses the chart's ticks at its current periodicity, not quotes reloaded for the run.
		List<Tick> ticks = context.getSettings().getTicks().getCurrentTicks( context.getSettings().getPeriodicite()).getTicks();
		if (ticks == null || ticks.isEmpty()) {
			JOptionPane.showMessageDialog( ContexteBourse.getPlatform(),
					Messages.getLocalizedString( "mes.no.quotes"), Messages.getLocalizedString( "word.error"), JOptionPane.WARNING_MESSAGE);
				return;
		}
		// The first and last chart ticks bound the replay period.
		Date begin = ticks.get( 0).getDate();
		Date end = ticks.get( ticks.size() - 1).getDate();
		
		ChartSeries series = new ChartSeries(null);
		series.getSeries().storeTicks( ticks, context.getSettings().getPeriodicite());
		// Replays the selected run's strategy on the chart's stock, periodicity and ticks, which
		// may differ from the stock the run was saved with.
		BacktestRunner runner = new BacktestRunner( this, selectedResult.getStrategy(), 
		context.getSettings().getStock(), 
			context.getSettings().getPeriodicite(), 
			series, begin, end);
		
		// The saved positions are handed to the runner so the replay uses the stored orders.
		runner.setPortfolioOrders( selectedResult.getPositions());
		// The chart context is cast to StockChartFrame and registered to receive the runner's
		// output.
		runner.addListener( (StockChartFrame)context);
		
		// When an equity screen is registered, its global and optimisation reports also listen to
		// the replay.
		if( ContexteBourse.get( "EcranEquity") != null)
		{
			runner.addListener( ((EquityPanel)ContexteBourse.get( "EcranEquity")).getGlobalReport());
			runner.addListener( ((EquityPanel)ContexteBourse.get( "EcranEquity")).getOptimReport());
		}
		
		runner.start();
	}
	
	// ---------------------------------------------------------
	private boolean isSamePeriodicity( GraphContext context, Periodicite periodicity)
	{
		// Compares with ==, so both sides must be the same Periodicite instance.
		return context.getSettings().getPeriodicite() == periodicity;
	}
}
