/*
 * Dispatches toolbar action ids to the owning chart panel's graph panel. Ids 1 to 4 print, save,
 * open a settings dialog for, or close it, and any other id does nothing.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.ToolbarAction;

import java.awt.event.ActionEvent;

public class GraphActionHandler extends ToolbarAction {

  public GraphActionHandler(BaseFrame owner, int type) {
    super(owner, type);
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // owner must be a BaseChartPanel, or this cast throws.
    BaseChartPanel graph = (BaseChartPanel) owner;
    switch (actionId) {
      case 1:
        graph.getGraphPanel().print();
        break;
      case 2:
        graph.getGraphPanel().save();
        break;
      case 3:
        // A new settings dialog is built on each action, bound to the current graph panel.
        new GraphSettingsDialog(graph.getGraphPanel()).show();
        break;
      case 4:
        graph.getGraphPanel().close();
        break;
      default:
    }
  }
}
