/*
 * Lets the user pick how many graph panes to display, alongside indicator selection. The spinner
 * runs from 0 up to the smaller of ChartPanel.maxPanes and the number of available panes. Adding
 * an indicator counts as one more pane, an "update.panelQty" action as one fewer, and
 * setChartAndIndicators resets the counts from the chart model. Each spinner change stores its
 * value in quantity, which getSelectedIndex returns, and sends "repaintGraph" to the listener kept
 * from addParamListener.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class GraphQuantityPanel extends IndicatorPanel2 {
  protected QuantitySpinnerPanel quantityPanel;
  protected int quantity;
  protected ActionListener repaintListener;

  public GraphQuantityPanel() {
  }

  public GraphQuantityPanel(BasePanel chart) {
    this.context = chart;
    setLayout(new MigLayout("ins 0, wrap", "[]", "[][]0.5r[]"));
    setOpaque(false);
    this.selectorPanel = new IndicatorListPanel();
    selectorPanel.setListener(this);
    quantityPanel = new QuantitySpinnerPanel();

    // The parameters panel is looked up by the name "panel.parametrage" and cast. Its scroll
    // pane's viewport takes the table background colour so the panel blends in.
    parametersPanel = (GraphParametersPanel) ContexteBourse.getComponentManager().getComponent("panel.parametrage");

    JScrollPane scrollPane = new JScrollPane(parametersPanel);
    scrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
    // With a single column and "wrap", the components stack in this order: selector, centred
    // spinner row, title, then the scroll pane that takes the remaining space.
    add(selectorPanel, "width 300:300:300, height 170:170:170");
    add(quantityPanel, "center");
    add(titleLabel, "width 300:300:300, growx");
    add(scrollPane, "grow");
  }

  @Override
  public void setChartAndIndicators(ChartPanel chart, List<IndicatorWrapper> indicators) {
    super.setChartAndIndicators(chart, indicators);
    selectorPanel.setIndicators(indicators);
    // The spinner is rebuilt from the chart model after the selector has received the new
    // indicators.
    quantityPanel.refresh();
  }

  @Override
  public void addParamListener(ActionListener listener) {
    super.addParamListener(listener);
    // Only the most recent listener is kept for the spinner's repaint notifications.
    this.repaintListener = listener;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    // "update.panelQty" is handled as the removal of one pane.
    if ("update.panelQty".equals(e.getActionCommand()))
      quantityPanel.adjust(false);
  }

  @Override
  public void addIndicator(IndicatorWrapper indicator) {
    super.addIndicator(indicator);
    quantityPanel.adjust(true);
  }

  @Override
  public int getSelectedIndex() {
    // Returns the chosen pane count held in quantity.
    return quantity;
  }

  protected class QuantitySpinnerPanel extends JPanel {
    /**
     * spinner modele of quantity
     */
    private JSpinner spinner;
    /**
     * The number of panes available, shown in the label after the spinner.
     */
    private int maxCount;

    /**
     * The spinner's upper bound, always recomputed as the smaller of ChartPanel.maxPanes and
     * maxCount.
     */
    private int limit;
    private JLabel countLabel;

    public QuantitySpinnerPanel() {
      setLayout(new MigLayout("ins 0, center"));
      setOpaque(false);
      spinner = new JSpinner();
      spinner.addChangeListener(e -> {
        // Writes the outer quantity field directly, so the outer panel reads the new count at
        // once.
        quantity = (Integer) ((JSpinner) e.getSource()).getValue();
        if (repaintListener != null)
          repaintListener.actionPerformed(new ActionEvent(this, 0, "repaintGraph"));
      });
      // The label is created while maxCount is still 0; refresh or adjust later sets the real
      // count.
      countLabel = new JLabel(String.valueOf(maxCount));
      add(new JLabel(Messages.getLocalizedString("word.display")));
      add(spinner, "width 40px");
      add(new JLabel(Messages.getLocalizedString("word.on")));
      add(countLabel);
    }

    public void refresh() {
      // Starts from the model's current graph count; updateSpinnerModel then clamps it to the
      // limit.
      quantity = chartModel.getGraphCount();
      int availableGraphs = chartModel.getPanes().size();
      maxCount = availableGraphs;
      this.limit = Math.min(ChartPanel.maxPanes, maxCount);
      updateSpinnerModel();
      countLabel.setText(String.valueOf(maxCount));
    }

    /**
     * Example: with maxCount 3 and quantity 3, a removal makes maxCount 2 and clamps quantity to
     * 2. An addition raises quantity only while it is below maxPanes, and the limit clamps it
     * again anyway.
     */
    public void adjust(boolean additional) {
      if (additional) {
        maxCount++;
        if (quantity < ChartPanel.maxPanes)
          quantity++;
      } else {
        maxCount--;
        if (quantity > maxCount)
          quantity = maxCount;
      }
      this.limit = Math.min(ChartPanel.maxPanes, maxCount);
      updateSpinnerModel();
      countLabel.setText(String.valueOf(maxCount));
    }

    public void updateSpinnerModel() {
      // The clamp has to come first, because SpinnerNumberModel throws IllegalArgumentException
      // when the value lies outside its minimum and maximum.
      if (quantity > limit)
        quantity = limit;
      SpinnerNumberModel model = new SpinnerNumberModel(quantity, 0, limit, 1);
      spinner.setModel(model);
    }
  }
}
