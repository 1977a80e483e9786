/*
 * Coordinates the graphic screen's internal frames: charts, grids, news and browser frames are
 * created, restored, closed and redrawn here. Each frame is registered with the WorkspaceManager
 * under its FrameType and gets this screen, cast to GraphEventListener, as its listener. Opening a
 * frame usually adds both the live frame to the manager and its model to the current screen
 * configuration, and WorkspaceDao saves graph and grid models; closing removes both. Stock
 * selections, level changes and redraw requests go to the chart panels in the GRAPHE list.
 * onRealtimeClosed stops chart updates before recording the current workspace.
 */
package com.garverel.axialfinance.graphiques;

import static com.garverel.axialfinance.graphiques.FrameType.BROWSER;
import static com.garverel.axialfinance.graphiques.FrameType.GRAPHE;
import static com.garverel.axialfinance.graphiques.FrameType.GRID;
import static com.garverel.axialfinance.graphiques.FrameType.NEWS;

import com.garverel.axialfinance.alerts.EventDispatcher;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockLevelListener;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.browser.BrowserFrame;
import com.garverel.axialfinance.graphiques.browser.BrowserWindowState;
import com.garverel.axialfinance.graphiques.grid.GridConfig;
import com.garverel.axialfinance.graphiques.grid.GridController;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;
import com.garverel.axialfinance.graphiques.rss.NewsFrame;
import com.garverel.axialfinance.graphiques.rss.NewsModel;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.chart.RedrawMode;
import com.garverel.axialfinance.graphiques.chart.ResSupDialog;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.axialfinance.trading.rules.RulesEditor;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.TextLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.SystemUtils;

/**
 * Ecran graphique coordonnant les frames graphiques, les grilles et les 
 * frames d'actualité de l'espace de travail courant, ainsi que leur 
 * sauvegarde et leur restauration.
 */
public abstract class AbstractGraphScreen extends EmptyMainListener  implements StockLevelListener
{
	protected WorkspaceManager workspaceManager;
        
        protected AbstractGraphToolBar toolBar;
        
	protected JDesktopPane desktopPane;
        
	protected InternalFrameTaskBar taskBar;        
        
        /**
         * Set after the first paint so that the scale width below is measured and stored only once
         * per screen instance.
         */
        private boolean widthMeasured;

        protected boolean ready;

        protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

        protected Logger logger = Logger.getLogger(getClass().getName());
        
    public JDesktopPane getDesktopPane()
    {
        return desktopPane;
    }

    @Override
  public void paint(Graphics g) {
      super.paint(g);
      // Mesure une seule fois la largeur de l'échelle des graphiques
      if (!widthMeasured) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(new JLabel().getFont().deriveFont(12f));
        // The scale width is the width of the sample text "9 999.99" in the default label font at
        // 12 points, rounded up to whole pixels, and it is stored as "scale.graph.width" in the
        // data configuration. The font is set on the Graphics after super.paint, so it does not
        // affect what was just painted.
        int size = (int) Math.ceil(new TextLayout("9 999.99", g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth());
        PreferencesStore.getInstance().getDataConfiguration().setProperty("scale.graph.width", size);
        widthMeasured = true;
      }
  }


/**
   * Retourne la barre des taches.
   * 
   * @return la barre des taches.
   */
  public InternalFrameTaskBar getTaskBar()
  {
    return taskBar;
  }

  /**
   * Retourne la barre d'actions.
   * 
   * @return la barre d'actions.
   */
  public AbstractGraphToolBar getToolBar()
  {
    return toolBar;
  }
  
  public WorkspaceManager getWorkspaceManager()
  {
    return workspaceManager;
  }

    /**
     * Empty in this class; reconnectFeeds calls it, so a subclass that restarts data has to
     * override it.
     */
    public void refreshData()
    {

    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

/**
   * Recharge l'espace de travail courant et restaure ses frames.
   */
  public void reloadWorkspace()
  {
    // restoreLayout reads the current screen only after restoreWorkspace has run.
    workspaceManager.restoreWorkspace();
    restoreLayout(workspaceManager.getCurrentScreen());
  }

  /**
   * Demande à chacune des frames graphiques et d'actualité de se rafraîchir.
   */
  public void refreshAllFrames()
  {    
    // Each list is copied before its loop, and each refresh is queued on the Swing event thread
    // with invokeLater instead of running here, so when this is called on the event thread the
    // task bar is emptied before the queued refreshes run.
    for (BaseFrame frame : new ArrayList<BaseFrame>(workspaceManager.getFramesOfType(GRAPHE)))
    {      
      SwingUtilities.invokeLater(frame::onRefresh);
    }
    for (BaseFrame frame : new ArrayList<BaseFrame>(workspaceManager.getFramesOfType(NEWS)))
    {
          SwingUtilities.invokeLater(frame::onRefresh);
    }
    taskBar.removeAllFrames();
  }

  /**
   * Rebuilds the frames of a saved screen in a fixed order: graphs, then news, then browsers;
   * other item types, grids included, are not rebuilt here. Each item has its own try block, so an
   * item that fails is logged with its id and the rest still load. Nothing is saved or added to
   * the screen configuration, because the items already belong to it.
   */
  public void restoreLayout(ScreenConfig config)
  {
      logger.info("Affichage de l'espace de travail '" + config.getName() + "' :");
      config.dump();
      for (FrameModel graph : config.getItemsByType(GRAPHE)) {
          try {
              // A graph item that is not a ChartPanel throws ClassCastException, which is caught
              // and logged like any other failure.
              onGraphCreated((ChartPanel) graph);
          } catch (Exception ex) {
              logger.log(Level.WARNING, "Impossible de restorer la frame " + graph.getId(), ex);
          }
      }
      for (FrameModel news : config.getItemsByType(NEWS)) {
          try {
              restoreNewsFrame((NewsModel) news);
          } catch (Exception ex) {
              logger.log(Level.WARNING, "Impossible de restorer la frame " + news.getId(), ex);
          }
      }
      for (FrameModel browser : config.getItemsByType(BROWSER)) {
          try {
              BrowserFrame browserFrame = new BrowserFrame(desktopPane, (BrowserWindowState) browser);
              browserFrame.setFrameListener((GraphEventListener)this);
              workspaceManager.addFrame(browserFrame, BROWSER);
          } catch (Exception ex) {
              logger.log(Level.WARNING, "Impossible de restorer la frame " + browser.getId(), ex);
          }
      }
  }

  /**
   * Indique que la selection d'un {@link Stock} a changé et met à jour 
   * les graphiques associés. Un graphique est créé si aucun n'est affiché.
   * 
   * @param stock le {@link Stock} nouvellement choisi.
   */
  public void onSelectedStock(Stock stock)
  {
      // With no chart open, openGraph creates one first (for the country index when the stock is
      // null), so getSelectedGraph below can return it.
      if (workspaceManager.getFramesOfType(GRAPHE).isEmpty()) {
          openGraph(new GraphEvent(this, stock));
      }
      BaseChartPanel selectedGraph = getSelectedGraph();
      boolean found = false;
      for (int i = 0; i < workspaceManager.getFramesOfType(GRAPHE).size(); i++) {
          BaseChartPanel graph = (BaseChartPanel) workspaceManager.getFramesOfType(GRAPHE).get(i);
          // A link index of 0 means unlinked. Only when the selected graph has a positive index do
          // all graphs sharing that index, the selected one included, receive the stock. Example:
          // with the selected graph at index 2 and graphs at 2, 2 and 0, the two graphs at 2
          // change and the one at 0 keeps its stock.
          if ((selectedGraph != null) && (graph.getFrameType().getIndex() == selectedGraph.getFrameType().getIndex()) && (graph.getFrameType().getIndex() > 0)) {
              graph.onStockChanged(stock);
              found = true;
          }
      }
      // Reached when the selected graph's index is not positive or no graph exists; the graph
      // returned by getSelectedGraph, if any, then changes alone.
      if (found == false) {
          BaseChartPanel graph = getSelectedGraph();
          if (graph != null) {
              graph.onStockChanged(stock);
          }
      }
  }

public void assignStockToGraphs(Stock stock, int index) {}

public void onGraphEvent(GraphEvent evt) {
	
}




  /**
   * Builds the live chart for a model through the component manager's "graphcontroller" component,
   * registers it under GRAPHE and loads the model's stock into it. The screen configuration is not
   * touched here: openGraph and onGraphRemoved add the model themselves, and restoreLayout passes
   * models that already belong to it.
   */
  public void onGraphCreated(ChartPanel graphConfig)
  {
    BaseChartPanel panel = (BaseChartPanel) ContexteBourse.getComponentManager().getComponent("graphcontroller", desktopPane, graphConfig);
    panel.setFrameListener((GraphEventListener)this);
    workspaceManager.addFrame(panel, GRAPHE);
    panel.onStockChanged(graphConfig.getStock());
    panel.clearCursor();
  }

  public void onGraphRemoved(ChartPanel source)
  {
    WorkspaceDao dao = new WorkspaceDao();
    // Creates a second graph from the given one. The source is saved first, so the copy reloaded
    // by its id carries the source's current panes and settings.
    try {
      dao.saveFrame(workspaceManager.getCurrentScreen(), source);
      ChartPanel copy = dao.loadGraphFrame(source.getId());
      // A reloaded copy without a stock is not created. Otherwise the copy's panes are reassigned
      // with the source id, its id is set to -1 before it is saved, and it takes the source's
      // stock. Its location is shifted by 20 pixels on each axis, so a source at (100, 50) gives a
      // copy at (120, 70). An SQLException at any step is logged and leaves no copy shown.
      if (copy.getStock() != null) {
        copy.getPanes().reassignGraphId(0, source.getId());
        copy.setId(-1);
        copy.setStock(source.getStock());
        Point loc = source.getLocation();
        copy.setLocation(new Point((int) loc.getX() + 20, (int) loc.getY() + 20));      
        dao.saveFrame(workspaceManager.getCurrentScreen(), copy);
        workspaceManager.getCurrentScreen().addItem(copy);
        onGraphCreated(copy);
      }
    }
    catch (SQLException ex) {
      logger.log(Level.WARNING, "Imposssible ajouter copie graphe", ex);
    }    
  }

  @Override
  public void openGraph(GraphEvent evt)
  {
    Stock stock = evt.getStock();    
    if (stock == null) {
      // A null stock falls back to the index of the country for the current ContexteBourse locale;
      // if that lookup also gives null, a warning dialog is shown instead.
      long countryId = StockRepository.getInstance().getCountryIndexId(ContexteBourse.getLocale());
      stock = StockRepository.getInstance().getStockById(countryId);
    }
    if (stock != null) {
      ChartPanel graph = new WorkspaceDao().loadDefaultGraphModel(stock);
      try {
        // A failed save is only logged: the graph is still added to the screen configuration and
        // opened below.
        WorkspaceDao dao = new WorkspaceDao();
        dao.saveFrame(workspaceManager.getCurrentScreen(), graph);
      }
      catch (Exception ex) {
        logger.log(Level.SEVERE, "Impossible ajouter graphModel ", ex);
      }
      workspaceManager.getCurrentScreen().addItem(graph);
      onGraphCreated(graph);
    }
    else
      JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
      Messages.getLocalizedString("mes.noselstock"), 
      Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
  }
  
  @Override
  public void closeGraph(GraphEvent evt)
  {
    // The event value must be the chart panel itself; its settings model is removed from the
    // configuration only when a current screen exists.
    workspaceManager.removeFrame((BaseFrame) evt.getValue(), GRAPHE);
    if (workspaceManager.getCurrentScreen() != null) {
      workspaceManager.getCurrentScreen().removeItem(((BaseChartPanel) evt.getValue()).getSettings());
    }
  }
  
  @Override
  public void openGrid(GraphEvent evt)
  {
    GridConfig grid = (GridConfig) evt.getFrame();
    // The grid is switched to automatic mode before it is saved, so the saved model has that mode.
    // Unlike openGraph, the frame is shown before its model is added to the screen configuration.
    grid.setGridMode(GridConfig.MODE_AUTO);
    try {
      WorkspaceDao dao = new WorkspaceDao();
      dao.saveFrame(workspaceManager.getCurrentScreen(), grid);
    }
    catch (Exception ex) {
      logger.log(Level.SEVERE, "Impossible ajouter graphModel ", ex);
    }
    openGrid(grid);
    workspaceManager.getCurrentScreen().addItem(grid);
  }
  
  public void openGrid(GridConfig grid)
  {
    // Shows a grid from its model without saving it or adding it to the screen configuration;
    // openGrid(GraphEvent) does both.
    GridController controller = new GridController(null, grid);
    controller.setFrameListener((GraphEventListener)this);
    workspaceManager.addFrame(controller, GRID);
    controller.show();
  }
  
  @Override
  public void closeGrid(GraphEvent evt)
  {
    workspaceManager.removeFrame((GridController) evt.getValue(), GRID);
    if (workspaceManager.getCurrentScreen() != null) {
      // The grid's own model and each of its child chart controllers are removed from the
      // configuration, and the children also from the GRAPHE list. All of this happens only when a
      // current screen exists, so with none the children stay registered as graphs.
      GridConfig frameConfig = (GridConfig) ((GridController) evt.getValue()).getFrameType();
      workspaceManager.getCurrentScreen().removeItem(frameConfig);
      for (BaseChartPanel gcp : ((GridController) evt.getValue()).getControllers()) {        
        workspaceManager.removeFrame(gcp, GRAPHE);
        workspaceManager.getCurrentScreen().removeItem(gcp.getFrameType());
      }
    }
  }
    
  @Override
  public void openNews(GraphEvent evt)
  {
    // Opens a news frame with a null model and adds its model to the current screen configuration;
    // unlike graphs and grids, nothing is saved through WorkspaceDao here.
    NewsFrame newsFrame = new NewsFrame(desktopPane, null);
    newsFrame.setFrameListener((GraphEventListener)this);
    workspaceManager.getCurrentScreen().addItem(newsFrame.getFrameType());
    workspaceManager.addFrame(newsFrame, NEWS);
  }
  
  private void restoreNewsFrame(NewsModel model)
  {
    // Used by restoreLayout: the model already belongs to the screen configuration, so it is not
    // added again.
    NewsFrame newsFrame = new NewsFrame(desktopPane, model);
    newsFrame.setFrameListener((GraphEventListener)this);
    workspaceManager.addFrame(newsFrame, NEWS);
  }
  
  @Override
  public void closeNews(GraphEvent evt)
  {
    workspaceManager.removeFrame((NewsFrame) evt.getValue(), NEWS);
    // A current screen must exist here, because its item is removed without checking for one.
    workspaceManager.getCurrentScreen().removeItem(((NewsFrame) evt.getValue()).getFrameType());
  }



    public void onStockUpdated(Stock stock)
    {
        // Each graph frame is told through onStockRemoved; removeStock routes here.
        for (BaseFrame frame : workspaceManager.getFramesOfType(FrameType.GRAPHE)) {
            frame.onStockRemoved(stock);
        }
    }



    @Override
    public void removeNewsFeed(GraphEvent evt)
    {
        for (BaseFrame newsFrame : workspaceManager.getFramesOfType(NEWS)) {
            // Only events named "rssfeed.removed" act: the event index is removed from each news
            // frame's selection, and any other name changes nothing.
            if ("rssfeed.removed".equals(evt.getName())) {
                ((NewsFrame) newsFrame).removeFromSelection(evt.getIndex());
            }
        }
    }

    @Override
    public void frameIconified(GraphEvent evt)
    {
        // Frames are moved only on Windows. The event's index and name are passed through, with 0
        // on iconify and 1 on deiconify.
        if (SystemUtils.IS_OS_WINDOWS) {
            workspaceManager.moveFramesOfType(evt.getIndex(), evt.getName(), 0);
        }
    }

    @Override
    public void frameDeiconified(GraphEvent evt)
    {
        if (SystemUtils.IS_OS_WINDOWS) {
            workspaceManager.moveFramesOfType(evt.getIndex(), evt.getName(), 1);
        }
    }
    
  @Override
  public void changeLinkedStock(GraphEvent evt)
  {
    // Every graph whose link index equals the event index receives the stock. There is no check
    // for a positive index as in onSelectedStock, so an event index of 0 changes all unlinked
    // graphs.
    int index = evt.getIndex();
    Stock stock = evt.getStock();
    for (BaseFrame frame : workspaceManager.getFramesOfType(GRAPHE)) {
      if (frame.getFrameType().getIndex() == index) {
        ((BaseChartPanel) frame).onStockChanged(stock);
      }
    }
  }

/**
 * Met à jour les graphiques liés au {@code Stock} de l'évènement 
 * (tous si aucun) selon le mode indiqué par l'évènement.
 */
@Override
public void redrawGraphs(GraphEvent evt) {
    // The event name selects the mode. repaintMode repaints the chart area and legend of graphs
    // that have both, onlyRedrawMode redraws with RedrawMode.NONE, and computeRedrawMode reloads
    // each graph's own stock through onStockChanged; any other name changes nothing. A null event
    // stock matches every graph.
    Stock stock = evt.getStock();
    for (int i = 0; i < this.workspaceManager.getFramesOfType(GRAPHE).size(); i++) {
      BaseFrame frame = this.workspaceManager.getFramesOfType(GRAPHE).get(i);
      if ((stock == null) || (frame.getFrameType().getStock().getId() == stock.getId())) {
        if (AbstractGraphPanel.repaintMode.equals(evt.getName())) {
          if ((((BaseChartPanel) frame).getChartArea() != null) && (((BaseChartPanel) frame).getLegendPanel() != null)) {
            ((BaseChartPanel) frame).getChartArea().repaint();
            ((BaseChartPanel) frame).getLegendPanel().repaint();
          }
        }
        else if (AbstractGraphPanel.onlyRedrawMode.equals(evt.getName())) {
          ((BaseChartPanel) frame).redraw(RedrawMode.NONE);
        }
        else if (AbstractGraphPanel.computeRedrawMode.equals(evt.getName())) {
          ((BaseChartPanel) frame).onStockChanged(frame.getFrameType().getStock());
        }
      }
    }
  }

public void refreshGraphsForStock(Stock stock) {
    for (int i = 0; i < this.workspaceManager.getFramesOfType(GRAPHE).size(); i++) {
      BaseFrame frame = this.workspaceManager.getFramesOfType(GRAPHE).get(i);
      BaseChartPanel graph = (BaseChartPanel) frame;
      // Graphs are selected through containsStock with the stock id, while redrawGraphs compares
      // only the frame's own stock.
      if (graph.containsStock(Long.valueOf(stock.getId()))) {
        graph.refreshView();
      }
    }
  }

@Override
public void refreshAllGraphs() {
    for (int i = 0; i < this.workspaceManager.getFramesOfType(GRAPHE).size(); i++) {
      BaseChartPanel graph = (BaseChartPanel) this.workspaceManager.getFramesOfType(GRAPHE).get(i);
      graph.refreshView();
    }
  }

    @Override
    public void onStockLevel(Stock stock, ResSup lvl, Object source)
    {
        for (int i = 0; i < workspaceManager.getFramesOfType(GRAPHE).size(); i++) {
            BaseFrame frame = workspaceManager.getFramesOfType(GRAPHE).get(i);
            Stock frameStock = frame.getFrameType().getStock();
            // Graphs are matched by stock id. Each match is redrawn with RedrawMode.NONE and, when
            // a ResSupDialog is stored under "FrameEnterResSup" in the context, bound to that
            // dialog.
            if (stock.getId() == frameStock.getId()) {
                BaseChartPanel graph = (BaseChartPanel) frame;
                graph.redraw(RedrawMode.NONE);
                if (ContexteBourse.get("FrameEnterResSup") != null) {
                    ((ResSupDialog) ContexteBourse.get("FrameEnterResSup")).bindChart((BaseChartPanel) frame);
                }
            }
        }
        // The level is dispatched after the loop, even when no open graph shows the stock.
        EventDispatcher.getInstance().notifyListeners(this, lvl);
    }

  public void onRealtimeClosed()
  {
    // Chart updates are stopped and frames of every type are deselected before the cache is
    // cleared and the workspace recorded; a type with a null frame list is skipped.
    for (int i = 0; i < this.workspaceManager.getFramesOfType(GRAPHE).size(); i++) {
      BaseChartPanel graph = (BaseChartPanel) this.workspaceManager.getFramesOfType(GRAPHE).get(i);
      graph.getChartArea().stopUpdates();
    }
    for (FrameType type : FrameType.values()) {
      List<BaseFrame> frames = this.workspaceManager.getFramesOfType(type);
      if (frames != null) {
        for (BaseFrame frame : frames) {
          frame.onSelectionChanged(false);
        }
      }
    }
    GraphicCache.getInstance().clearStore();
    WorkspaceDao dao = (WorkspaceDao) ContexteBourse.getComponentManager().getComponent("configecrandao");
    // The current screen's index is reset to 0 before the screen is logged and recorded.
    this.workspaceManager.getCurrentScreen().setIndex(0);
    logger.info("Enregistrement de l'espace de travail '" + this.workspaceManager.getCurrentScreen().getName() + "' :");
    workspaceManager.getCurrentScreen().dump();
    dao.recordWorkspace(this.workspaceManager.getCurrentScreen());
  }

	public RulesEditor getRulesEditor() {
		return null;
	}
        
public void openConfigDialog()
{

}
public void updateAllGraphs(){}

  /**
   * Transmet le signal spécifié au graphique sélectionné, ou affiche
   * un message d'erreur si aucun graphique n'est ouvert.
   */
  public void openIndicatorDialog(Signal2 signal)
  {
    BaseChartPanel chart = getSelectedGraph();
    if (chart != null) {
      chart.openIndicatorDialog(signal);
    }
    else {
      JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
      Messages.getLocalizedString("mes.ecrangraphique2"), 
      Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
    }
  }

  public void onGraphClosing(BaseChartPanel chart)
  {
    // The panes are released before the final redraw.
    chart.getSettings().getPanes().release();
    chart.redraw(RedrawMode.NONE);
  }
  
  /**
   * Un indicateur a ete retire d'un graphe : la fenetre qui l'affiche recalcule ses panneaux.
   */
  public void indicatorRemoved(ChartPanel model, IndicatorWrapper indicator)
  {
    for (BaseFrame frame : workspaceManager.getFramesOfType(GRAPHE)) {
      // The frame is found by identity between its settings object and the model, not by id.
      if (frame.getSettings() == model) {
        ((BaseChartPanel) frame).zoomIn();
        ((BaseChartPanel) frame).redraw(RedrawMode.PARTIAL);
      }
    }
  }

  public void applyGraphSettings(ChartPanel model, IndicatorWrapper indicator)
  {

  }

    public BaseChartPanel getSelectedGraph()
    {
        for (int i = 0; i < workspaceManager.getFramesOfType(GRAPHE).size(); i++) {
            BaseFrame frame = workspaceManager.getFramesOfType(GRAPHE).get(i);
            // The context's selected detachable GRAPHE holder is compared by identity with each
            // frame's holder. With no match the first graph is returned, and null only when no
            // graph is open.
            if (ContexteBourse.getSelectedFrameDetachable(GRAPHE) == frame.getFrameHolder()) {
                return (BaseChartPanel) frame;
            }
        }
        if (!workspaceManager.getFramesOfType(GRAPHE).isEmpty()) {
            return (BaseChartPanel) workspaceManager.getFramesOfType(GRAPHE).get(0);
        }
        return null;
    }

    /** Le graphe sélectionné, ou le premier graphe ouvert. */
    public BaseChartPanel getGraphContext()
    {
        return getSelectedGraph();
    }

    public BaseChartPanel getCurrentGraph()
    {
        return getSelectedGraph();
    }

    public BaseChartPanel getActiveChart()
    {
        return getSelectedGraph();
    }

    public RulesEditor getRuleEditor()
    {
        return getRulesEditor();
    }

    /** Affiche la valeur dans les graphes, comme une sélection dans la liste des valeurs. */
    public void showStock(Stock stock, Object origin)
    {
        // The origin argument is ignored; showStock and openChart both act as a stock selection.
        onSelectedStock(stock);
    }

    public void openChart(Stock stock, Object origin)
    {
        onSelectedStock(stock);
    }

    /** Une valeur supprimée disparaît des fenêtres qui l'affichaient. */
    public void removeStock(Stock stock)
    {
        onStockUpdated(stock);
    }

    /** Relance le flux temps réel. */
    public void reconnectFeeds()
    {
        refreshData();
    }

    /** Les réglages d'affichage ont changé : tous les graphes sont redessinés. */
    public void redrawAllGraphs()
    {
        // The event is named onlyRedrawMode, so redrawGraphs redraws the matching graphs with
        // RedrawMode.NONE.
        redrawGraphs(new GraphEvent(this, AbstractGraphPanel.onlyRedrawMode));
    }

}
