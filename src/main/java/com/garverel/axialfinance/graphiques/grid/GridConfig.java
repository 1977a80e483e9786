/*
 * Models a grid window of charts as a composite GRID frame. Its row and column counts are kept in
 * the inherited integer settings (defaults 1 and 2), and it holds the chart models it contains
 * plus the mode GridController uses to build the cells.
 */
package com.garverel.axialfinance.graphiques.grid;

import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.axialfinance.graphiques.chart.IndicatorModel;
import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class GridConfig extends ChartPanel {
  private String gridTitle = Messages.getLocalizedString("lib.frame.grid");
  /**
   * Chart models owned by the grid; GridController appends each chart it creates and rebuilds the
   * cells from this list in MODE_LIST.
   */
  private List<ChartPanel> graphs = new ArrayList<>();
  public static int MODE_AUTO = 0;
  public static int MODE_LIST = 1;
  public static int MODE_MANUAL = 2;
  /**
   * Starts at 0, the value of MODE_AUTO, so a grid with no mode set builds a fresh set of charts.
   */
  private int gridMode;

  public GridConfig() {
    setType(FrameType.GRID);
    setBooleanSetting("composite", true);
    panes = new IndicatorModel(this);
    panes.setType(ChartType.BASIC);
    // small random offset so that new grid windows do not open exactly on top of each other
    int dx = (int) Math.floor(50 * (Math.random() - 0.5));
    // Both coordinates shift by the same dx, which lies between -25 and 24, so the window opens
    // somewhere from (75,75) to (124,124).
    location = new Point(100 + dx, 100 + dx);
    // Falls back to 800x600; the keys match those GridFrame's resize listener records.
    int w = config.getInt("last.dim.w." + type.getCode(), 800);
    int h = config.getInt("last.dim.h." + type.getCode(), 600);
    size = new Dimension(w, h);
  }

  public List<ChartPanel> getGraphs() {
    return graphs;
  }

  public int getColumns() {
    return getIntSetting("grid.cols", 2);
  }

  public void setColumns(int columns) {
    setIntSetting("grid.cols", columns);
  }

  public int getRows() {
    return getIntSetting("grid.rows", 1);
  }

  public void setRows(int rows) {
    setIntSetting("grid.rows", rows);
  }

  public String getTitle() {
    return gridTitle;
  }

  public int getGridMode() {
    return gridMode;
  }

  public void setGridMode(int gridMode) {
    this.gridMode = gridMode;
  }

}
