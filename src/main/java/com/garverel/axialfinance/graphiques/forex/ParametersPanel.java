/*
 * Panel of chart parameters stacked in a single column: the indicator list, a quantity spinner, a
 * meta-index details panel, a toolbar and a scrolled parameters panel. The details panel has no
 * content until `update` hands it the loaded chart and the repaint listener.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.chart.BasePanel;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GraphParametersPanel;
import com.garverel.axialfinance.graphiques.chart.GraphQuantityPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorListPanel;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Extends {@link GraphQuantityPanel} mais ajoute un detailsPanel qui se
 * configure au chargement du graphique
 * 
 */
public class ParametersPanel extends GraphQuantityPanel {

  private MetaIndexSelectorPanel detailsPanel;

  /**
   * @param basePanel
   */
  public ParametersPanel(BasePanel basePanel) {
    this.basePanel = basePanel;

    // `wrap` puts each added component on its own row, so the order of the `add` calls below sets
    // the top-to-bottom order.
    setLayout(new MigLayout("ins 0, wrap"));

    setOpaque(false);

    // List
    indicatorList = new IndicatorListPanel();
    indicatorList.setListener(this);

    // Spin
    quantityPanel = new GraphQuantityPanel.QuantitySpinnerPanel();

    // Textes
    paramsPanel = (GraphParametersPanel) ContexteBourse.getComponentManager().getComponent(
        "panel.parametrage");
    // The parameters panel comes from the component manager, and the scroll viewport takes the
    // table background colour so that the two match.
    JScrollPane scroll = new JScrollPane(paramsPanel);
    scroll.getViewport().setBackground(UIManager.getColor("Table.background"));

    detailsPanel = new MetaIndexSelectorPanel();

    add(indicatorList, "width 300:300:300, height 170:170:170");
    add(quantityPanel, "center");
    add(detailsPanel, "left, gaptop 0.5u, growx");
    add(toolbar, "width 300:300:300, growx");

    add(scroll, "grow");
  }

  @Override
  public void update(ChartPanel graphPanel, List<IndicatorWrapper> indicators) {
    // The superclass update runs first, and only then are the spinner refreshed and the details
    // panel given the chart.
    super.update(graphPanel, indicators);

    // Refresh the spinner
    quantityPanel.refresh();

    detailsPanel.setChart(graphPanel, repaintListener);
  }

}
