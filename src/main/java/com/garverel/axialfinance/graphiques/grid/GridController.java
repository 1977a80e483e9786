/*
 * Builds and maintains a window that shows one chart controller per cell of a rows-by-columns
 * grid. The constructor fetches the workspace manager, creates the GridFrame, fills controllers
 * and gridCells according to the grid mode, then hands the cells to the frame; show() must follow
 * to size the charts, load their stocks and attach the window listeners. In auto mode fresh charts
 * are created and placed row by row. In list mode stored charts are placed by their grid.row and
 * grid.col settings. In manual mode, reached through setGridSize, existing charts are kept or
 * moved, and missing ones created or surplus ones unregistered.
 */
package com.garverel.axialfinance.graphiques.grid;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JDesktopPane;

public class GridController extends BaseFrame {
  private GridConfig config;
  private GridFrame frame;
  private List<BaseChartPanel> controllers = new ArrayList<>();
  private WorkspaceManager screenModel;

  /**
   * Indexed [row][column]; rebuilt on every layout pass, and a cell stays null when no controller
   * claims it.
   */
  private BaseChartPanel[][] gridCells;

  public GridController(JDesktopPane desktopPane, GridConfig config) {
    this.desktopPane = desktopPane;
    this.config = config;

    screenModel = (WorkspaceManager) ContexteBourse
        .get("ecranModel");
    // The frame is created after config is set, because its constructor reads rows, columns and
    // state through getFrameType(), and before applyGridMode, because the manual branch calls
    // frame.refresh.
    frame = new GridFrame(this);
    applyGridMode();
    frame.addPanels(gridCells);
  }

  public List<BaseChartPanel> getControllers() {
    return controllers;
  }

  @Override
  public void setFrameListener(GraphEventListener listener) {
    super.setFrameListener(listener);
    // Controllers created later get the listener in addGraphController.
    frame.setListener(listener);
    for (BaseChartPanel cc : controllers) {
      cc.setFrameListener(listener);
    }
  }

  @Override
  public FrameModel getFrameType() {
    return config;
  }


  public void show() {
    frame.setLocation(config.getFrameLocation());
    frame.setSize(config.getFrameSize());
    frame.setVisible(true);
    // Runs after setVisible so each chart model records the size its component was actually laid
    // out with.
    for (BaseChartPanel crc : controllers) {
      ChartPanel crcp = (ChartPanel) crc.getFrameType();
      crcp.setGraphWidth(crc.getMainComponent().getWidth());
      crcp.setGraphHeight(crc.getMainComponent().getHeight());
    }
    updateStocks();
    frame.addListeners();
  }

  @Override
  public void onSelectionChanged(boolean selected) {
    frame.setVisible(selected);
  }

  @Override
  public void setWindowState(int state) {
    frame.setVisible(true);
    frame.setExtendedState(state);
  }

  @Override
  public void onRefresh() {
    frame.dispose();
  }

  /**
   * Forcing manual mode makes applyGridMode rearrange the current controllers rather than create a
   * whole new set; for example, going from 1x2 to 2x3 keeps both charts and adds four.
   */
  public void setGridSize(int rows, int columns) {
    config.setRows(rows);
    config.setColumns(columns);
    config.setGridMode(GridConfig.MODE_MANUAL);
    applyGridMode();
  }

  private void applyGridMode() {
    if (config.getGridMode() == GridConfig.MODE_AUTO) {
      // Auto mode assumes no controllers yet, so the charts created here are exactly the
      // rows*columns ones assignPositions indexes.
      int size = config.getColumns() * config.getRows();
      for (int i = 0; i < size; i++) {
        ChartPanel graphModel = createGraph();
        addGraphController(graphModel);
      }
      assignPositions();
    } else if (config.getGridMode() == GridConfig.MODE_LIST) {
      for (ChartPanel graphModel : config.getGraphs()) {
        addGraphController(graphModel);
      }
      layoutByPosition();
    } else if (config.getGridMode() == GridConfig.MODE_MANUAL) {
      arrangeGrid();
      frame.refresh(gridCells);
    }
  }

  /**
   * Every controller is notified, but a stock with id 0 is first given exchange 1, segment 0 and
   * an empty name so the chart has values to show.
   */
  public void updateStocks() {
    for (BaseChartPanel cc : controllers) {
      Stock stock = cc.getSettings().getStock();
      if (stock.getId() == 0) {
        stock.setExchange(ExchangeRepository.getInstance().getExchange(1));
        stock.setSegment(SegmentCache.getInstance().getSegment(0));
        stock.setName("");
      }
      cc.onStockChanged(cc.getSettings().getStock());
    }
  }

  /**
   * Controllers whose stored position falls outside the grid are only logged: they stay in
   * controllers but get no cell.
   */
  private void layoutByPosition() {
    gridCells = new BaseChartPanel[config.getRows()][config.getColumns()];
    for (BaseChartPanel cc : controllers) {
      ChartPanel crcp = (ChartPanel) cc.getFrameType();
      int row = crcp.getIntSetting("grid.row", -1);
      int col = crcp.getIntSetting("grid.col", -1);
      if (row >= 0 && row < config.getRows() && col >= 0 && col < config.getColumns()) {
        gridCells[row][col] = cc;
      } else {
        logger.warning(
            "Position row/col non définie dans la grille at " + row + "/" + col);
      }
    }
  }

  /**
   * Places controllers in row-major order, index cols*i+j, so with 2 columns cell (1,0) takes
   * controller 2, and writes the position back into each chart's settings for later list-mode
   * layouts.
   */
  private void assignPositions() {
    gridCells = new BaseChartPanel[config.getRows()][config.getColumns()];
    int cols = config.getColumns();
    for (int i = 0; i < gridCells.length; i++) {
      for (int j = 0; j < gridCells[i].length; j++) {
        BaseChartPanel cc = controllers.get(cols * i + j);
        ChartPanel panel = (ChartPanel) cc.getFrameType();
        panel.setIntSetting("grid.row", i);
        panel.setIntSetting("grid.col", j);
        gridCells[i][j] =  cc;
      }
    }
  }

  /**
   * Controllers with an in-range position keep their cell, and out-of-range ones are reused for
   * empty cells. New charts fill any remaining cell, and whatever is left in existing is dropped.
   * Example: four charts on a 2x2 grid changed to 1x3 keep (0,0) and (0,1); (1,0) moves to (0,2),
   * and (1,1) is never examined and is removed.
   */
  private void arrangeGrid() {
    List<BaseChartPanel> removed = new ArrayList<>();
    List<BaseChartPanel> existing = new ArrayList<>(controllers);
    gridCells = new BaseChartPanel[config.getRows()][config.getColumns()];
    for (BaseChartPanel[] t : gridCells) {
      Arrays.fill(t, null);
    }
    // assigne les valeurs déjà présentes
    int existed = 0;
    for (BaseChartPanel cc : controllers) {
      ChartPanel crcp = (ChartPanel) cc.getFrameType();
      int row = crcp.getIntSetting("grid.row", -1);
      int col = crcp.getIntSetting("grid.col", -1);
      if (row >= 0 && row < config.getRows() && col >= 0 && col < config.getColumns()) {
        gridCells[row][col] = cc;
        existing.remove(cc);
      } else {
        removed.add(cc);
      }
      existed++;
      // Stops after rows*columns controllers have been examined; any later ones stay in existing
      // and are removed below.
      if (existed >= config.getRows() * config.getColumns())
        break;
    }

    // assign les valeurs vide
    for (int i = 0; i < gridCells.length; i++) {
      for (int j = 0; j < gridCells[i].length; j++) {
        if (gridCells[i][j] == null) {
          if (!removed.isEmpty()) {
            BaseChartPanel cc = removed.get(0);
            ChartPanel crcp = (ChartPanel) cc.getFrameType();
            crcp.setIntSetting("grid.row", i);
            crcp.setIntSetting("grid.col", j);
            gridCells[i][j] = cc;
            removed.remove(cc);
            existing.remove(cc);
          } else {
            ChartPanel graphModel = createGraph();
            graphModel.setIntSetting("grid.row", i);
            graphModel.setIntSetting("grid.col", j);
            addGraphController(graphModel);
            // addGraphController appends, so the new controller is the last element.
            gridCells[i][j] = controllers.get(controllers.size() - 1);
          }
        }
      }
    }
    // supprime les Controller en excédent
    for (BaseChartPanel controller : existing) {
      screenModel.unregister(controller, FrameType.GRAPHE);
      screenModel.getCurrentScreen().removeItem(controller.getFrameType());
      controllers.remove(controller);
    }
  }

  private ChartPanel createGraph() {
    ChartPanel graphModel = newGraphModel();
    config.getGraphs().add(graphModel);
    try {
      // A save failure is only logged; the chart is still added and shown.
      new WorkspaceDao().saveFrame(screenModel.getCurrentScreen(), graphModel);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Impossible ajouter graphModel ", e);
    }
    if (screenModel.getCurrentScreen() != null) {
      screenModel.getCurrentScreen().addItem(graphModel);
    }
    return graphModel;
  }

  private void addGraphController(ChartPanel graphModel) {
    // Each chart controller is created with its own new JDesktopPane rather than this frame's
    // desktopPane.
    BaseChartPanel newController = (BaseChartPanel) ContexteBourse
        .getComponentManager()
        .createComponent("graphcontroller", new JDesktopPane(), graphModel);
    controllers.add(newController);
    newController.setFrameListener(frameListener);
    screenModel.register(newController, FrameType.GRAPHE);
  }

  /**
   * Starts from the default chart model for an empty stock, hides labels and grid lines, and tags
   * it with this grid's id under id.grid.
   */
  private ChartPanel newGraphModel() {
    Stock stock = StockClassifier.createEmptyStock();
    ChartPanel graphModel = new WorkspaceDao().loadDefaultGraphModel(stock);
    graphModel.setType(FrameType.GRAPHE_GRID);
    graphModel.setShowLabels(false);
    graphModel.setShowGrid(false);
    graphModel.setLongSetting("id.grid", config.getId());
    return graphModel;
  }

  /**
   * GridFrame calls this when its window is closed.
   */
  public void refreshAll() {
    for (BaseChartPanel cc: controllers) {
      cc.onRefresh();
    }
  }
  
}
