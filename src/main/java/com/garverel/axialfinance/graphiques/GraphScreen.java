/*
 * Builds the main graphics screen (toolbar, desktop pane of internal frames and task bar) and
 * routes every open, close and stock-change event from those frames to the workspace model, the
 * streaming controller and the tick cache. Each frame kind has two ways in: a restore method fed
 * by a saved ScreenConfig, whose item already exists in the layout, and an interactive GraphEvent
 * handler that checks the quota, adds a new item to the current screen and then registers the
 * frame with the workspace manager. The close handlers undo this in reverse: they remove the
 * frame, remove its item from the current screen and release its streaming subscriptions or loaded
 * ticks. Shared objects such as editors, repositories and the screen itself are published through
 * ContexteBourse during initialize, so that call must finish before other parts look them up.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.alert.AlertManager;
import com.garverel.axialfinance.alert.AlertService;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.persistence.FrameConfigStore;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.axialfinance.commons.display.desktop.ClampingDesktopManager;
import com.garverel.axialfinance.commons.display.desktop.SnappingDesktopManager;
import com.garverel.axialfinance.graphiques.carnet.CarnetWindow;
import com.garverel.axialfinance.graphiques.carnet.DockableOrderBookFrame;
import com.garverel.axialfinance.graphiques.carnet.OrderBookFrame;
import com.garverel.axialfinance.graphiques.carnet.OrderBookSettings;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;
import com.garverel.axialfinance.graphiques.intraday.IntradayDownloadDialog;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.graphiques.streaming.StreamingLauncher;
import com.garverel.axialfinance.graphiques.rss.ScreenRegistry;
import com.garverel.axialfinance.graphiques.forex.ForexPerfoView;
import com.garverel.axialfinance.graphiques.forex.ForexPerformanceChart;
import com.garverel.axialfinance.graphiques.grid.GridConfig;
import com.garverel.axialfinance.graphiques.columns.DynamicTabModel;
import com.garverel.axialfinance.graphiques.columns.DynamicTabFrame;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.trades.TradeWindow;
import com.garverel.axialfinance.graphiques.trades.TradesPanel;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartPanel2;
import com.garverel.axialfinance.graphiques.palmares.ListGraphConfig;
import com.garverel.axialfinance.graphiques.palmares.ListGraphPanel;
import com.garverel.axialfinance.graphiques.palmares.PalmaresFrame;
import com.garverel.axialfinance.graphiques.palmares.PalmaresWindow;
import com.garverel.axialfinance.graphiques.palmares.ScreenerFrame;
import com.garverel.axialfinance.graphiques.palmares.ScreenerWindow;
import com.garverel.axialfinance.graphiques.palmares.StockPeriod;
import com.garverel.axialfinance.graphiques.palmares.TicksInitializer;
import com.garverel.axialfinance.graphiques.tickflow.FlowSettings;
import com.garverel.axialfinance.graphiques.tickflow.TickFlowPanel;
import com.garverel.axialfinance.trading.VariableStore;
import com.garverel.axialfinance.trading.rules.RulesEditor;
import com.garverel.axialfinance.trading.signal.SignalEditor;
import com.garverel.axialfinance.trading.indicateurs.IndicateursEditor;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.axialfinance.trading.strategies.equity.EquityPanel;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.portfolio.PortfolioFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.SelectingDesktopPane;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.RecapRepository;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Ecran graphique de la plateform.
 * Classe qui implemente la logique de l'application.
 */
public class GraphScreen extends AbstractGraphScreen {

	/**
	 * Drives the real-time feed for the workspace; built in initialize from the workspace manager
	 * and used by refreshData, toggleStreaming and onRealtimeClosed.
	 */
	protected StreamingLauncher dataManager;
	
	/**
	 * Screening rules editor created once per screen, published to ContexteBourse and returned by
	 * getRulesEditor.
	 */
	protected RulesEditor screeningRulesEditor;
	
	/**
	 * The whole screen is built from here through initialize, so fields are null until the super
	 * constructor has returned and initialize has run.
	 */
	public GraphScreen() {
		super();
		initialize();
	}
		
	/**
	 * Registers this screen in ContexteBourse first so that components created below can find it,
	 * then builds the UI and publishes shared editors and repositories under fixed keys. The order
	 * matters: workspaceManager must exist before the task bar is set as its listener and before
	 * the StreamingLauncher is built from it.
	 */
	protected void initialize() {
		ContexteBourse.setEcranGraphiques(this);
		
		setLayout(new BorderLayout());
		
		// Model
		workspaceManager = (WorkspaceManager) ContexteBourse.getComponentManager().getComponent("ecrangraph.model");
		// Published under a context key so other components reach the same model instance that
		// this screen uses.
		ContexteBourse.put("ecranModel", workspaceManager);
		// ToolBar
		toolBar = new MainToolBar();
		toolBar.setListener(this);
		ContexteBourse.put("ToolBarEcran", toolBar);
		// DesktopPane
		desktopPane = new SelectingDesktopPane();
		desktopPane.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
		// The clamping manager is wrapped by the snapping one, so both behaviours apply to frames
		// being dragged on the desktop.
		desktopPane.setDesktopManager(new SnappingDesktopManager(new ClampingDesktopManager()));
		// StatusBar
		createStatusBar();
		// createStatusBar has to run first, since it assigns taskBar; a subclass overriding
		// createStatusBar must still set taskBar or the listener and the SOUTH slot get null.
		workspaceManager.setListener(taskBar);
		
		setOpaque(false);
		add(toolBar, BorderLayout.NORTH);
		add(desktopPane, BorderLayout.CENTER);
		add(taskBar, BorderLayout.SOUTH);
				
		// Needs workspaceManager, which is assigned a few lines above.
		dataManager = new StreamingLauncher(workspaceManager);
		
		ContexteBourse.put("IndicateursEditor", new IndicateursEditor());
		ContexteBourse.put("SignauxEditor", new SignalEditor());
		// The strategy factory comes from the component manager and is cast to StrategyManager, so
		// a component of any other type under that key fails here with a ClassCastException.
		ContexteBourse.put("StrategyFactory", (StrategyManager) ContexteBourse.getComponentManager().getComponent("strategy.factory"));
		ContexteBourse.put("StrategyEditor", new com.garverel.axialfinance.trading.strategies.StrategyEditor());
		
		screeningRulesEditor = new RulesEditor();
		ContexteBourse.setReglesScreeningEditor(screeningRulesEditor);
		ContexteBourse.put("ParamStockRepository", ContexteBourse.getComponentManager().getComponent("paramStock.repository"));
		ContexteBourse.put("VariablesRepository", new VariableStore());
		
		// Done last, once toolbar, desktop, task bar and editors exist, so the registry only ever
		// sees a fully built screen.
		ScreenRegistry.getInstance().register(this);
	}
	
	/**
	 * Protected hook so a subclass can supply a different task bar; it runs inside initialize
	 * before taskBar is used.
	 */
	protected void createStatusBar() {
		taskBar = new InternalFrameTaskBar();
	}

	@Override
	public RulesEditor getRulesEditor() {
		return this.screeningRulesEditor;
	}
	
	public StreamingLauncher getDataManager() {
		return dataManager;
	}
		
	@Override
	public void refreshData() {
		// Restarts the feed through the StreamingLauncher rather than reloading frames one by one.
		dataManager.restartStreaming();
	}
	
	@Override
	public void restoreLayout(ScreenConfig layout) {
		// The base class restores its own frame kinds first; the loops below handle the kinds
		// specific to this screen, one type at a time.
		super.restoreLayout(layout);
		
		// les DS
		for (FrameModel item : layout.getItemsByType(FrameType.GRID)) {
			// Each frame is restored in its own try block, so one bad saved item is logged as a
			// warning and the rest of the layout still opens.
			try {
				((GridConfig) item).setGridMode(GridConfig.MODE_LIST);
				openGrid(((GridConfig) item));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
		
		// les pages dynamiques
		for (FrameModel item : layout.getItemsByType(FrameType.TABDYN)) {
			try {
				openDynamicTab(((DynamicTabModel) item));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
		
		// les screeners
		List<StockPeriod> recaps = new ArrayList<StockPeriod>();
		for (FrameModel item : layout.getItemsByType(FrameType.SCREENER)) {
			try {
				openScreener(((ScreenerWindow) item), recaps);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
		
		// les palmares
		for (FrameModel item : layout.getItemsByType(FrameType.PALMARES)) {
			try {
				openPalmares(((PalmaresWindow) item), recaps);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
		
		// rechargement quotes pour graphs de screening & palmares
		TicksInitializer.getInstance().loadTicks(recaps);
		
		// les tickflows
		for (FrameModel item : layout.getItemsByType(FrameType.TICKFLOW)) {
			try {
				openTickFlow(((FlowSettings) item));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
		
		// les carnets de trade
		for (FrameModel item : layout.getItemsByType(FrameType.CARNET_TRADE)) {
			try {
				openCarnetTrade(((OrderBookSettings) item));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
		// les carnets histo
		for (FrameModel item : layout.getItemsByType(FrameType.CARNET_HISTO)) {
			try {
				openCarnetHisto(((OrderBookSettings) item));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
		
		// les trades
		for (FrameModel item : layout.getItemsByType(FrameType.TRADES)) {
			try {
				openTrades(((TradeWindow) item));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
		
		// les performances forex
		for (FrameModel item : layout.getItemsByType(FrameType.FOREX_PERFO)) {
			try {
				openForexPerformance(((ForexPerformanceChart) item));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible de restorer la frame " + item.getName(), e);
			}
		}
	}
	
	@Override
	public void refreshAllFrames() {
		super.refreshAllFrames();
		// Nine frame kinds owned by this class; graph frames are refreshed by the base class call
		// just above.
		FrameType[] types = {FrameType.TABDYN, FrameType.SCREENER, FrameType.PALMARES, FrameType.CARNET_HISTO, FrameType.CARNET_TRADE, FrameType.TRADES, FrameType.TICKFLOW, FrameType.FOREX_PERFO, FrameType.GRID};
		for (FrameType type : types) {
			for (BaseFrame frame : workspaceManager.getFramesOfType(type)) {
				// Each refresh is queued on the Swing event thread instead of being run inline, so
				// this method returns before any frame has refreshed.
				SwingUtilities.invokeLater(frame::onRefresh);
			}
		}
	}
	
	// ===== Graphiques 
	@Override
	public void onGraphCreated(ChartPanel chartPanel) {
		super.onGraphCreated(chartPanel);
	}
	
	@Override
	public void onGraphRemoved(ChartPanel chartPanel) {
		super.onGraphRemoved(chartPanel);
		
		// Called after the base class has handled the removal, with the stock taken from the chart
		// settings.
		StreamingController.getInstance().subscribeChartStock(chartPanel.getStock());
	}
	
	@Override 
	public void closeGraph(GraphEvent ev) {
		// Fermeture d'un graphe supprimer le graphModel
		
		super.closeGraph(ev);
		
		// Subscription release and alert cleanup both read the stock and settings off the closed
		// chart, so ev.getValue() must be a BaseChartPanel.
		StreamingController.getInstance().unsubscribeChartStock(((BaseChartPanel) ev.getValue()).getSettings().getStock());
		
		// enlever les alertes indicateurs sur le graph
		AlertManager.getInstance().removeIndicatorAlertsFor(((BaseChartPanel) ev.getValue()).getSettings());
	}
	
	// ===== Page dynamique
	public void openDynamicTab(DynamicTabModel tabModel) {
		// Restore path: the model already belongs to the saved layout or has just been added by
		// duplicateDynamicTab, so unlike openTabDyn it is not added to the current screen here.
		DynamicTabFrame frame = new DynamicTabFrame(desktopPane, tabModel);
		frame.setFrameListener(this);
		
		workspaceManager.addFrame(frame, FrameType.TABDYN);
		
		for (Stock s : frame.getTab().getStocks()) {
			// Called for each stock of the tab before the chart is reset and streaming starts; the
			// returned recap is discarded.
			RecapRepository.getInstance().getRecap(s);
		}
		
		frame.resetChart();
		frame.setStreaming(true);
	}
	
	@Override
	public void openTabDyn(GraphEvent ev) {
		// When the quota for this frame kind is reached, only an information dialog is shown and
		// nothing is created.
		if (workspaceManager.isFrameAllowed(FrameType.TABDYN)) {
			// A null model makes the frame create its own tab, which is then read back through
			// getTab and stored in the current screen.
			DynamicTabFrame frame = new DynamicTabFrame(desktopPane, null);
			frame.setFrameListener(this);
			
			// Ajout au model
			workspaceManager.getCurrentScreen().addItem(frame.getTab());
			workspaceManager.addFrame(frame, FrameType.TABDYN);
			
			for (Stock s : frame.getTab().getStocks()) {
				RecapRepository.getInstance().getRecap(s);
			}
			
			frame.resetChart();
			frame.setStreaming(true);
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void closeTabDyn(GraphEvent ev) {
		DynamicTabFrame f = (DynamicTabFrame) ev.getValue();
		
		// Streaming is stopped before the frame leaves the workspace, and the tab's stocks are
		// unsubscribed only after the model item is removed.
		f.setStreaming(false);

		workspaceManager.removeFrame(f, FrameType.TABDYN);
		
		// Mise a jour du model
		workspaceManager.getCurrentScreen().removeItem(f.getTab()); 
		
		StreamingController.getInstance().unsubscribeTabDynAll(f.getTab().getStocks());
	}
	
	/**
	 * Copies a dynamic tab in four steps: save the source, reload it by id, mark the copy as new
	 * with id -1, then save and open it. The copy is shifted 30 px right and 40 px down, so a
	 * source at (100, 50) yields a copy at (130, 90).
	 */
	public void duplicateDynamicTab(DynamicTabModel tabModel) {
		if (workspaceManager.isFrameAllowed(FrameType.TABDYN)) {
			FrameConfigStore store = new FrameConfigStore();
			try {
				// The source is saved first so the reload below reads its current state and not an
				// older stored copy.
				store.saveFrame(workspaceManager.getCurrentScreen(), tabModel);
				
				// reload la definition du tabModel pour bien avoir renseigne l'id, les dates
				DynamicTabModel newTab = store.loadTabdynFrame(tabModel.getId());
				// With id -1 the next saveFrame stores the copy as a separate record instead of
				// overwriting the source.
				newTab.setId(-1);
				Point p = tabModel.getPosition();
				newTab.setPosition(new Point((int) p.getX() + 30, (int) p.getY() + 40));
				
				store.saveFrame(workspaceManager.getCurrentScreen(), newTab);
				// Ajout a la workspace et dans le bureau
				workspaceManager.getCurrentScreen().addItem(newTab);
				
				// creation UI et chargement des données
				openDynamicTab(newTab);
			} catch (Exception e) {
				// Any failure in saving or reloading is only logged; no dialog is shown and no
				// frame is opened.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	// ===== Screener
	protected void openScreener(ScreenerWindow config, List<StockPeriod> recaps) {
		// Restore path: the frame's periods are appended to the caller's list, and restoreLayout
		// loads ticks for all of them at once.
		ScreenerFrame frame = new ScreenerFrame(desktopPane, config);
		frame.setFrameListener(this);
		
		// ajout au model
		workspaceManager.addFrame(frame, FrameType.SCREENER);
		recaps.addAll(frame.getRecaps());
		frame.onShowGraph();
	}
	
	@Override
	public void openScreener(GraphEvent ev) { 
		if (workspaceManager.isFrameAllowed(FrameType.SCREENER)) {
			// Interactive path: ticks are loaded right away for this single frame, since there is
			// no batch to join.
			ScreenerFrame frame = new ScreenerFrame(desktopPane, null);
			frame.setFrameListener(this);
			
			// Ajout au model
			workspaceManager.getCurrentScreen().addItem(frame.getFrameType());
			workspaceManager.addFrame(frame, FrameType.SCREENER);
			
			TicksInitializer.getInstance().loadTicks(frame.getRecaps());
			frame.onShowGraph();
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void closeScreener(GraphEvent ev) { 
		ScreenerFrame f = (ScreenerFrame) ev.getValue();
		// Called on the frame before it is removed from the workspace.
		f.onRefreshGraph();
		
		workspaceManager.removeFrame(f, FrameType.SCREENER);
		
		// Mise a jour du model
		workspaceManager.getCurrentScreen().removeItem(f.getFrameType());
		
		// Two releases: graph subscriptions come from the config's recaps and the ticks loaded at
		// open are released from the frame's recaps.
		StreamingController.getInstance().unsubscribeGraphs(((ListGraphConfig) f.getFrameType()).getRecaps());
		TicksInitializer.getInstance().releaseTicks(f.getRecaps());
	}
	
	// ===== Palmares
	protected void openPalmares(PalmaresWindow config, List<StockPeriod> recaps) {
		// Same pattern as the screener restore: periods are appended to the shared list instead of
		// loading ticks here.
		PalmaresFrame frame = new PalmaresFrame(desktopPane, config);
		frame.setFrameListener(this);
		
		workspaceManager.addFrame(frame, FrameType.PALMARES);
		recaps.addAll(frame.getRecaps());
		frame.onShowGraph();		
	}
	
	@Override
	public void openPalmares(GraphEvent ev) {
		if (workspaceManager.isFrameAllowed(FrameType.PALMARES)) {
			PalmaresFrame frame = new PalmaresFrame(desktopPane, null);
			frame.setFrameListener(this);
			
			// Ajout au model
			workspaceManager.getCurrentScreen().addItem(frame.getFrameType());
			workspaceManager.addFrame(frame, FrameType.PALMARES);
			
			// Loads ticks for this one palmares, matching the releaseTicks call in closePalmares.
			TicksInitializer.getInstance().loadTicks(frame.getRecaps());
			frame.onShowGraph();
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void closePalmares(GraphEvent ev) {
		PalmaresFrame f = (PalmaresFrame) ev.getValue();
		f.onRefreshGraph();
		
		workspaceManager.removeFrame(f, FrameType.PALMARES);
		
		// Mise a jour du model
		workspaceManager.getCurrentScreen().removeItem(f.getFrameType());
		
		StreamingController.getInstance().unsubscribeGraphs(((ListGraphConfig) f.getFrameType()).getRecaps());
		TicksInitializer.getInstance().releaseTicks(f.getRecaps());
	}
	
	// ===== Carnet de Trades
	private void openCarnetTrade(OrderBookSettings config) {
		// Restore path; the stock saved in the settings is set after the frame is registered with
		// the workspace.
		OrderBookFrame frame = new DockableOrderBookFrame(desktopPane, config);
		frame.setFrameListener(this);
		
		workspaceManager.addFrame(frame, FrameType.CARNET_TRADE);
		frame.setStock(config.getStock());
	}
	
	@Override
	public void openCarnetTrade(GraphEvent ev) {
		// Two guards in order: the frame quota first, then a selected stock; each failure shows
		// its own dialog and creates nothing.
		if (workspaceManager.isFrameAllowed(FrameType.CARNET_TRADE)) {
			Stock s = ev.getStock();
			if (s != null) {
				OrderBookFrame frame = new DockableOrderBookFrame(desktopPane, null);
				frame.setFrameListener(this);

				// Ajout au model de ecran
				workspaceManager.getCurrentScreen().addItem(frame.getSettings());
				workspaceManager.addFrame(frame, FrameType.CARNET_TRADE);;

				// intiialise les donnees
				frame.setStock(s);
			}
			else {
				JOptionPane.showMessageDialog(
						ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.noselstock"), 
						Messages.getLocalizedString("word.error"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void closeCarnetTrade(GraphEvent ev) {
		workspaceManager.removeFrame(((OrderBookFrame) ev.getValue()), FrameType.CARNET_TRADE);
		
		// Mise a jour du model
		workspaceManager.getCurrentScreen().removeItem(((OrderBookFrame) ev.getValue()).getSettings());
		
		// The stock to unsubscribe is read from the frame itself, whereas closeCarnetHisto reads
		// it from the frame's settings.
		StreamingController.getInstance().unsubscribeCarnet(((OrderBookFrame) ev.getValue()).getStock());
	}
	
	// ===== Carnet Histo de Trades
	public void openCarnetHisto(OrderBookSettings config) {
		// History book uses CarnetWindow instead of the dockable frame, but registers the same way
		// under CARNET_HISTO.
		OrderBookFrame frame = new CarnetWindow(desktopPane, config);
		frame.setFrameListener(this);
		
		workspaceManager.addFrame(frame, FrameType.CARNET_HISTO);
		frame.setStock(config.getStock());
	}
	
	@Override
	public void openCarnetHisto(GraphEvent ev) {
		// Same two guards as openCarnetTrade: quota, then a non-null stock from the event.
		if (workspaceManager.isFrameAllowed(FrameType.CARNET_HISTO)) {
			Stock s = ev.getStock();
			if (s != null) {
				OrderBookFrame frame = new CarnetWindow(desktopPane, null);
				frame.setFrameListener(this);

				// Ajout au model de ecran
				workspaceManager.getCurrentScreen().addItem(frame.getSettings());
				workspaceManager.addFrame(frame, FrameType.CARNET_HISTO);;

				// intiialise les donnees
				frame.setStock(s);
			}
			else {
				JOptionPane.showMessageDialog(
						ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.noselstock"), 
						Messages.getLocalizedString("word.error"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void closeCarnetHisto(GraphEvent ev) {
		workspaceManager.removeFrame(((OrderBookFrame) ev.getValue()), FrameType.CARNET_HISTO);
		
		// Mise a jour du model
		workspaceManager.getCurrentScreen().removeItem(((OrderBookFrame) ev.getValue()).getSettings());
		
		// Unsubscribes the stock held in the settings of the closing history book.
		StreamingController.getInstance().unsubscribeCarnet(((OrderBookFrame) ev.getValue()).getSettings().getStock());
	}
	
	// ===== Trades 
	public void openTrades(TradeWindow config) {
		// Restore path for a trades frame; the saved stock is applied after registration.
		TradesPanel frame = new TradesPanel(desktopPane, config);
		frame.setFrameListener(this);
		
		workspaceManager.addFrame(frame, FrameType.TRADES);
		frame.setStock(config.getStock());
	}	
	
	@Override
	public void openTrades(GraphEvent ev) {
		// Quota first, then the event must carry a stock; otherwise a warning dialog is shown and
		// no frame is created.
		if (workspaceManager.isFrameAllowed(FrameType.TRADES)) {
			Stock s = ev.getStock();
			if (s != null) {
				TradesPanel traceTape = new TradesPanel(desktopPane, null);
				traceTape.setFrameListener(this);

				// Ajout au model de ecran
				workspaceManager.getCurrentScreen().addItem(traceTape.getFrameType());
				workspaceManager.addFrame(traceTape, FrameType.TRADES);

				// intiialise les données
				traceTape.setStock(s);
			}
			else {
				JOptionPane.showMessageDialog(
						ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.noselstock"), 
						Messages.getLocalizedString("word.error"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void closeTrades(GraphEvent ev) {
		workspaceManager.removeFrame(((TradesPanel) ev.getValue()), FrameType.TRADES);
		
		// Mise a jour du model
		workspaceManager.getCurrentScreen().removeItem(((TradesPanel) ev.getValue()).getFrameType());
		
		// Releases the last-tick subscription for the stock held in the frame's settings.
		StreamingController.getInstance().unsubscribeLastTick(((TradesPanel) ev.getValue()).getFrameType().getStock());
	}
		
	// ===== Tick Flow Panel
	public void openTickFlow(FlowSettings config) {
		// Restore path: the one-tickflow check in openTickflow is not applied here, so a saved
		// layout with several tickflows opens all of them.
		TickFlowPanel frame = new TickFlowPanel(desktopPane, config);
		frame.setFrameListener(this);
		workspaceManager.addFrame(frame, FrameType.TICKFLOW);
	}
	
	@Override
	public void openTickflow(GraphEvent ev) {
		// Allowed but already open: the nested check below fails and the call does nothing, with
		// no dialog.
		if (workspaceManager.isFrameAllowed(FrameType.TICKFLOW)) {
			// un seul tickflow ouvert a la fois
			if (workspaceManager.getFramesOfType(FrameType.TICKFLOW).isEmpty()) {
				TickFlowPanel frame = new TickFlowPanel(desktopPane, null);
				frame.setFrameListener(this);

				// Ajout au model de ecran
				workspaceManager.getCurrentScreen().addItem(frame.getChartSettings());
				workspaceManager.addFrame(frame, FrameType.TICKFLOW);;
			}
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void closeTickflow(GraphEvent ev) {
		TickFlowPanel f = (TickFlowPanel) ev.getValue();
		workspaceManager.removeFrame(f, FrameType.TICKFLOW);
		
		// Mise a jour du model
		workspaceManager.getCurrentScreen().removeItem(f.getChartSettings());
		
		// deregistre le changement de collection
		PersonChangeBus.getInstance().removeListener(f);
		
		StreamingController.getInstance().unsubscribeCollection(f.getChartSettings().getStocks());
	}
	
	// ===== Portfolio trading 
	@Override
	public void openTradingPortfolio(GraphEvent ev) {
		// Looked up from the context each time; when no portfolio has been published under this
		// key the call does nothing.
		PortfolioFrame port = (PortfolioFrame) ContexteBourse.get("TradingPortfolio");
		if (port != null) {			
			// A hidden portfolio is shown; one already shown only has its shown flag set to true
			// again.
			if (!port.isShown()) {
				port.show();
			} else {
				port.setShown(true);
			}
		}
	}
	
	
	/**
	 * Only graph frames whose content is a ChartPanel2 have their position panel refreshed; other
	 * chart views are skipped.
	 */
	public void refreshGraphs() {
		Collection<BaseFrame> colGraphs = workspaceManager.getFramesOfType(FrameType.GRAPHE);
		for (BaseFrame frame : colGraphs) {
			JComponent view = frame.getContentComponent();
			if (view instanceof ChartPanel2) {
				((ChartPanel2) view).getPositionPanel().refreshValues();
			}
		}
	}
	
	// ===== Forex Performance Comparator
	public void openForexPerformance(ForexPerformanceChart config) {
		// Restore path: onStockChanged(null) then clearCursor prepare the view after it is
		// registered; the interactive path repeats the same two calls.
		ForexPerfoView frame = new ForexPerfoView(desktopPane, config);
		frame.setFrameListener(this);
		
		workspaceManager.addFrame(frame, FrameType.FOREX_PERFO);
		frame.onStockChanged(null); 
		frame.clearCursor();
	}
	
	@Override
	public void openForexPerformance(GraphEvent ev) {
		// This kind is capped by its own count instead of isFrameAllowed: with 0, 1 or 2 open a
		// new one is created, and at 3 the quota dialog is shown.
		if (workspaceManager.countFrames(FrameType.FOREX_PERFO) < 3) {
			ForexPerfoView frame = new ForexPerfoView(desktopPane, null);
			frame.setFrameListener(this);
			
			// Ajout au model de ecran
			workspaceManager.getCurrentScreen().addItem(frame.getFrameType());
			workspaceManager.addFrame(frame, FrameType.FOREX_PERFO);;
			
			frame.onStockChanged(null); 
			frame.clearCursor();
		}
		else {
			JOptionPane.showMessageDialog(
					ContexteBourse.getPlatform(),
					Messages.getLocalizedString("mes.qty.frames.exced"), 
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public void closeForexPerformance(GraphEvent ev) {
		ForexPerfoView f = (ForexPerfoView) ev.getValue();
		workspaceManager.removeFrame(f, FrameType.FOREX_PERFO);
		
		// The model item is removed only when a current screen exists; the frame has already left
		// the workspace either way.
		if (workspaceManager.getCurrentScreen() != null) {
			workspaceManager.getCurrentScreen().removeItem(f.getSettings());
		}
	}
	
	// ===== Changement de valeur dans un graphique 
	@Override
	public void changeLinkedStock(GraphEvent ev) {
		super.changeLinkedStock(ev);
		// After the base class handles the link, frames bound to the same cursor index follow the
		// new stock.
		int index = ev.getIndex();
		updateFramesForStock(ev.getStock(), index);
	}
	
	@Override
	public void onSelectedStock(Stock stock) {
		super.onSelectedStock(stock);
		// The index comes from the current graph, so this assumes getCurrentGraph returns a graph
		// when a stock is selected.
		updateFramesForStock(stock, getCurrentGraph().getSettings().getIndex());
	}
	
	/**
	 * Mettre a jour les autres frames
	 */
	protected void updateFramesForStock(Stock stock, int index) {
		
		// Rebinds order books and trades frames whose cursor index is positive and equal to the
		// given index, releasing each old subscription before setting the new stock. With index 2,
		// a frame at index 2 follows the stock while frames at 0 or 3 keep theirs; index 0 never
		// matches, since a frame needs an index above 0.
		List frames = workspaceManager.getFramesOfType(FrameType.CARNET_TRADE);
		if (frames != null) {
			// findActiveFrame returns the first frame when none is selected, so active is null
			// only for an empty or unknown list and the loop runs for any non-empty list.
			BaseFrame active = findActiveFrame(FrameType.CARNET_TRADE);
			if (!frames.isEmpty() && active != null) {
				for (int i = 0; i < frames.size(); i++) {
					OrderBookFrame f = (OrderBookFrame) frames.get(i);
					if ((f.getSettings().getIndex() > 0 && f.getSettings().getIndex() == index)) {
						// The old stock is unsubscribed before setStock so that frame no longer
						// holds a subscription for the stock it leaves.
						StreamingController.getInstance().unsubscribeCarnet(f.getSettings().getStock());
						f.setStock(stock);
					}
				}
			}
		}
		// Les carnets historiques
		frames = workspaceManager.getFramesOfType(FrameType.CARNET_HISTO);
		if (frames != null) {
			BaseFrame active = findActiveFrame(FrameType.CARNET_HISTO);
			if (!frames.isEmpty() && active != null) {
				for (int i = 0; i < frames.size(); i++) {
					OrderBookFrame f = (OrderBookFrame) frames.get(i);
					if ((f.getSettings().getIndex() > 0 && f.getSettings().getIndex() == index)) {
						StreamingController.getInstance().unsubscribeCarnet(f.getSettings().getStock());
						f.setStock(stock);
					}
				}
			}
		}
		
		// Les trades
		frames = workspaceManager.getFramesOfType(FrameType.TRADES);
		if (frames != null) {
			BaseFrame active = findActiveFrame(FrameType.TRADES);
			if (!frames.isEmpty() && active != null) {
				for (int i = 0; i < frames.size(); i++) {
					TradesPanel p = (TradesPanel) frames.get(i);
					if ((p.getFrameType().getIndex() > 0 && p.getFrameType().getIndex() == index)) {
						StreamingController.getInstance().unsubscribeLastTick(p.getFrameType().getStock());
						p.setStock(stock);
					}
				}
			}
		}
	}
	
	@Override
	public void onStockUpdated(Stock stock) {
		super.onStockUpdated(stock);
		// Forwards the update to both kinds of order book and to trades frames, after the base
		// class has handled its own frames.
		for (BaseFrame frame : workspaceManager.getFramesOfType(FrameType.CARNET_TRADE)) {
			frame.onStockUpdated(stock);
		}
		for (BaseFrame frame : workspaceManager.getFramesOfType(FrameType.CARNET_HISTO)) {
			frame.onStockUpdated(stock);
		}
		for (BaseFrame frame : workspaceManager.getFramesOfType(FrameType.TRADES)) {
			frame.onStockUpdated(stock);
		}
	}
	
	/**
	 * Frame du type donne selectionnee, sinon la premiere de ce type.
	 */
	private BaseFrame findActiveFrame(FrameType type) {
		// Compares the detachable frame selected for this type with each frame's detachable frame
		// by reference; with no match it falls back to the first frame, and it returns null only
		// when the list is empty or null, the latter also logged as a warning.
		if (workspaceManager.getFramesOfType(type) != null) {
			List frames = workspaceManager.getFramesOfType(type);
			for (int i = 0; i < frames.size(); i++) {
				BaseFrame frame = (BaseFrame) frames.get(i);
				if (ContexteBourse.getSelectedFrameDetachable(type) == frame.getDetachableFrame()) {
					return frame;
				}
			}
			if (!frames.isEmpty()) {
				return (BaseFrame) frames.get(0);
			}
		}
		else {
			logger.warning("Type FrameController inconnu " + type);
		}
		return null;
	}
	
	@Override
	public void assignStockToGraphs(Stock stock, int index) {
		// Three stages in order: graphs already on this index, then the first graph still on index
		// 0, then a new graph from the default model.
		List graphs = workspaceManager.getFramesOfType(FrameType.GRAPHE);
		boolean found = false;
		for (BaseFrame frame : (List<BaseFrame>) graphs) {
			if (frame.getFrameType().getIndex() == index) {
				// With index 0 only the first matching graph gets the stock; with any other index
				// every matching graph gets it, and the other frames are updated once per match.
				if (!found || (found && index != 0)) {
					((BaseChartPanel) frame).onStockChanged(stock);
				}
				
				found = true;
				if (index != 0) {
					updateFramesForStock(stock, index);
				}
			}
		}
		
		// index non assigne par defaut, tester si y a pas de grap avec la valeur par défaut
		if (!found) {
			for (BaseFrame frame : (List<BaseFrame>) graphs) {
				// Fallback: the first graph still on index 0 is moved to the requested index; with
				// graphs at [0, 0, 1] and index 2 the first one becomes index 2. When index is 0
				// this loop finds nothing, because the first loop would already have matched.
				if (frame.getFrameType().getIndex() != 0) continue;
				
				found = true;
				// The index is written before setCursorMode and the stock change, so the chart is
				// reconfigured for its new link.
				frame.getFrameType().setIndex(index);
				// reconfigure sa position
				((BaseChartPanel) frame).setCursorMode(index);
				((BaseChartPanel) frame).onStockChanged(stock);
				if (index != 0) {
					updateFramesForStock(stock, index);
				}
				break;
			}
			
			if (!found) {
				// charger le modèle par défaut
				ChartPanel settings = new WorkspaceDao().loadDefaultGraphModel(stock);
				settings.setIndex(index);
				onGraphCreated(settings);
				
				try {
					// A failure to persist is only logged; the graph has already been created
					// above and is still added to the screen model below.
					new WorkspaceDao().saveFrame(workspaceManager.getCurrentScreen(), settings);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Impossible ajouter graphModel ", e);
				}
				
				// Ajout dans le model
				workspaceManager.getCurrentScreen().addItem(settings);
				if (index != 0) {
					updateFramesForStock(stock, index);
				}
			}
		}
	}
	
	@Override
	public void toggleStreaming(GraphEvent ev) {
		// Switching between on and off is left to the StreamingLauncher.
		dataManager.toggleStreaming();
	}
	
	@Override
	public void openConfigDialog() {
		// The dialog is given both this screen and the platform window.
		new IntradayDownloadDialog(this, ContexteBourse.getPlatform()).show();
	}
	
	@Override
	public void updateAllGraphs() {
		// The graph list is fetched again from the workspace manager for the bound check and for
		// each element read.
		for (int i = 0; i < workspaceManager.getFramesOfType(FrameType.GRAPHE).size(); i++) {
			((BaseChartPanel) workspaceManager.getFramesOfType(FrameType.GRAPHE).get(i)).onMapReady();
		}
	}
	
	
	// ===== Fermeture de graph	
	@Override
	public void onGraphClosing(BaseChartPanel chartPanel) {
		// The alert history for the chart's stock is cleared before the base class closes the
		// graph; with no AlertService in the context this step is skipped.
		AlertService alertService = (AlertService) ContexteBourse.get("AlertService");
		if (alertService != null) {
			alertService.clearAlertHistory(chartPanel.getSettings().getStock());
		}
		
		super.onGraphClosing(chartPanel);
	}
	
	@Override
	public void onRealtimeClosed() {
		super.onRealtimeClosed();
		
		// Sessions are closed only while a stream is open; the screener, palmares, equity and
		// broker steps below run either way.
		if (StreamingController.getInstance().isStreamingOpen()) {
			dataManager.closeSessions();
			logger.info("Flux temps réel fermé et données temps réel mémorisées");
		}
		
		for (BaseFrame frame : workspaceManager.getFramesOfType(FrameType.SCREENER)) {
			((ListGraphPanel) frame).onRefreshGraph();
		}
		
		for (BaseFrame frame : workspaceManager.getFramesOfType(FrameType.PALMARES)) {
			((ListGraphPanel) frame).onRefreshGraph();
		}
		
		// The equity screen is optional and looked up from the context; its chart image is updated
		// only when present.
		if (ContexteBourse.get("EcranEquity") != null) {
			((EquityPanel) ContexteBourse.get("EcranEquity")).getChartPanel().updateImage();
		}
		
		// demande fermeture des sessions du broker
		if (BrokerRepository.getInstance().getController() != null) {
			// Asks the broker controller, when one is set, to close its sessions.
			BrokerRepository.getInstance().getController().disconnect();
		}
	}
	
	public void refreshIntradayGraphs(Stock stock) {
		// Reloads every intraday graph whose stock id equals that of the given stock by handing it
		// its own stock again; graphs with other periodicities are skipped. The stock must not be
		// null.
		Collection<BaseFrame> colGraphs = workspaceManager.getFramesOfType(FrameType.GRAPHE);
		for (BaseFrame frame : colGraphs) {
			if (((ChartPanel) frame.getFrameType()).getPeriodicite().isIntraday()) {
				if (stock.getId() == frame.getFrameType().getStock().getId()) {
					((BaseChartPanel) frame).onStockChanged(frame.getFrameType().getStock());
				}
			}
		}
	}
	
	@Override
	public void applyGraphSettings(ChartPanel settings, IndicatorWrapper wrapper) {
		// enlever dans la base des alertes sur les indicateurs
		AlertManager.getInstance().removeIndicatorAlertsMatching(settings, wrapper);
	}
}
