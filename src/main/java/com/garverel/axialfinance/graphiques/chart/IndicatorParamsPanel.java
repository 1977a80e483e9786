/*
 * Supplies the two extra components of an indicator graph's parameter dialog: a rule panel that
 * drives a synthetic-indicator computation, and a chooser that picks the indicator shown in a
 * trend band and edits its parameters. The rule choice is stored in the graph's parameters as a
 * string joined by "&" under the key "Règle", while the list selection lives in the data
 * configuration under the "synth" prefix. The chooser and the parameter grid share the outer
 * selectedIndicator, which refreshGraphique later writes into the inherited currentGraph. Changes
 * are reported through the inherited actionListener and chartContext.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.MarketSelectorPanel;
import com.garverel.axialfinance.graphiques.icons.LineStylePanel;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorLabels;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.indicators.SynthIndicatorCalculator;
import com.garverel.axialfinance.graphiques.indicators.TrendBandIndicator;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Parameters panel for indicator-based graphs.
 */
public class IndicatorParamsPanel extends GraphParametersPanel {

  /**
   * Indicator whose parameters the grid edits; set by loading the saved definition or by picking a
   * new indicator in the combo, and null when none is chosen.
   */
  private IndicatorWrapper selectedIndicator;

  @Override
  protected JComponent createExtraPanel(IndicatorWrapper graphique) {
    return new RuleParamsPanel(graphique);
  }

  @Override
  protected JComponent createTrendPanel(IndicatorWrapper graphique) {
    return new IndicatorChooserPanel(graphique);
  }

  /**
   * Lets the user pick a trading rule, a market list and a moving-average length; any change to
   * the rule or the list saves the choice, fires an update and recomputes the chart.
   */
  private class RuleParamsPanel extends JPanel implements ActionListener {
    private IndicatorWrapper graphique;
    private JComboBox<Strategy2> ruleCombo;
    private MarketSelectorPanel listField;
    private String propertyPrefix = "synth";
    private Configuration config;

    public RuleParamsPanel(IndicatorWrapper graphique) {
      config = PreferencesStore.getInstance().getDataConfiguration();
      this.graphique = graphique;
      setLayout(new MigLayout("wrap 2, ins 0", "[left][10][left]", "[]0[]0[]0[]0[]"));
      this.setOpaque(false);

      JLabel ruleLabel = new JLabel(Messages.getLocalizedString("word.rule"));
      Strategy2 longestTag = new Strategy2(0);
      longestTag.setTag("XXXXXXXXXXXX");
      ruleCombo = new JComboBox<>(RuleRegistry.getInstance().sortedRules().toArray(new Strategy2[] {}));
      // A twelve-character prototype fixes the combo's width, so long rule tags are cut off with
      // "..." by the renderer.
      ruleCombo.setPrototypeDisplayValue(longestTag);
      ruleCombo.setRenderer(new ComboItemRenderer<>(Strategy2::getTag, "..."));

      listField = new MarketSelectorPanel(propertyPrefix, 14);
      listField.setLayoutMode(0);
      listField.setChangeListener(this);

      JLabel lbMovingAverage = new JLabel(Messages.getLocalizedString("word.movavg"));
      Parametres paramValues = graphique.getParamValues();
      Parameter[] parameters = graphique.getParameters();
      NumberSpinner tfSize = null;
      for (Parameter param : parameters) {
        if (param.getName().equals("param1")) {
          // A stored 0 falls back to 10; SpinnerNumberModel rejects a value outside the
          // parameter's minimum and maximum, so the value must fall within that range.
          int value = paramValues.getInt(param.getKey());
          if (value == 0) {
            value = 10;
          }
          SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(value, (int) param.getMinimum(), (int) param.getMaximum(), param.getStep());
          tfSize = new NumberSpinner(param, spinnerNumberModel, paramValues);
          tfSize.setMaximumSize(new Dimension(60, 25));
        }
      }

      JButton btnChart = new JButton(Messages.getLocalizedString("verb.compute"));
      btnChart.setFont(btnChart.getFont().deriveFont(btnChart.getFont().getSize2D() * 0.8f));
      btnChart.setToolTipText(Messages.getLocalizedString("tip.frmgraphe12"));
      btnChart.setMargin(new Insets(0, 8, 0, 8));
      btnChart.addActionListener(e -> openChart());

      add(ruleLabel, "width :60:60");
      add(ruleCombo, "growx");

      add(new JLabel(Messages.getLocalizedString("word.list")), " width :60:60");
      add(listField, "growx");

      add(lbMovingAverage, "width :60:60");
      // An empty label keeps the "split 2" cell when no "param1" parameter exists, so the compute
      // button stays in the same place.
      if (tfSize != null) {
        add(tfSize, "split 2");
      } else {
        add(new JLabel(), "split 2");
      }

      this.add(btnChart, "gapleft 30");

      // Runs before the combo listener is attached, so restoring the selection does not itself
      // trigger save, update and compute.
      loadSavedRule();

      ruleCombo.addActionListener( event -> {
        if (ruleCombo.getSelectedIndex() >= 0) {
          saveRule();
          fireUpdate();
          openChart();
        }
      });
    }

    /**
     * Called by the list selector's change listener; repeats the combo's save, update and compute
     * sequence.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      saveRule();
      fireUpdate();
      openChart();
    }

    /**
     * Restores the combo and the list selector from the saved "Règle" string; with no saved string
     * nothing is restored.
     */
    private void loadSavedRule() {
      String ruleParams = graphique.getParamValues().getString("R\u00e8gle");
      if (ruleParams == null) {
        return;
      }
      Strategy2 savedRule = RuleRegistry.getInstance().getRule(IndicatorLabels.firstToken(ruleParams));
      if (savedRule != null) {
        ruleCombo.setSelectedItem(savedRule);
      } else {
        // Unknown rule: falls back to the first one.
        if (ruleCombo.getItemCount() > 0) {
          ruleCombo.setSelectedIndex(0);
          // Resets the list settings to type "S" and id 0 before saveRule, so the rewritten string
          // carries these defaults.
          config.setProperty(propertyPrefix + ".type.stock", "S");
          config.setProperty(propertyPrefix + ".liste.id", 0L);
          saveRule();
          fireUpdate();
          openChart();
          // Re-read after saveRule so the token parsers below work on the fresh string rather than
          // the unknown rule's one.
          ruleParams = graphique.getParamValues().getString("R\u00e8gle");
        }
      }

      // All three "synth" properties are written before listField.loadState(), and the selector
      // was built with this same prefix.
      config.setProperty(propertyPrefix + ".exch.id",
              ContexteBourse.getStocksModel().getExchange().getId());
      String stockType = IndicatorLabels.secondToken(ruleParams);
      long indexList = IndicatorLabels.thirdLongToken(ruleParams);

      config.setProperty(propertyPrefix + ".type.stock", stockType);
      config.setProperty(propertyPrefix + ".liste.id", indexList);
      listField.loadState();
    }

    /**
     * Runs the calculation with a progress display; the inherited actionListener is handed to the
     * calculator as its redraw listener.
     */
    private void openChart() {
      SynthIndicatorCalculator synCalculator = new SynthIndicatorCalculator(chartContext, graphique);
      synCalculator.setRedrawListener(actionListener);
      synCalculator.showProgressAndCalculate(ContexteBourse.getPlatform());
    }

    /**
     * Example: a rule named Alpha with type "S" and list 0 is stored as "Alpha&S&0"; missing
     * configuration values default to "S" and 0.
     */
    private void saveRule() {
      Strategy2 theRule = (Strategy2) ruleCombo.getSelectedItem();
      String stockTypeCode = config.getString(propertyPrefix + ".type.stock", "S");
      long specificListId = config.getLong(propertyPrefix + ".liste.id", 0L);

      String ruleParams = theRule.getName() + "&" + stockTypeCode + "&" + specificListId;
      graphique.getParamValues().setString("R\u00e8gle", ruleParams);
    }

  }

  /**
   * Lets the user choose the indicator and edit its parameters.
   */
  private class IndicatorChooserPanel extends JPanel implements ActionListener {
    /**
     * Graph whose first parameter holds the chosen indicator's definition.
     */
    private IndicatorWrapper graphique;
    private JComboBox<Indicator> indicatorCombo;
    private ParamsGridPanel paramsPanel;

    public IndicatorChooserPanel(IndicatorWrapper graphique) {
      this.graphique = graphique;
      setLayout(new MigLayout("wrap 2, ins 0", "[left][10][left]", "[]0[]0[]0[]0[]"));
      this.setOpaque(false);

      indicatorCombo = new JComboBox<>(ContexteBourse.getIndicateurViewFactory().getIndicators().toArray(new Indicator[]{}));
      indicatorCombo.setMaximumRowCount(16);
      indicatorCombo.setRenderer(new ComboItemRenderer<>(Indicator::getLabel, "..."));
      // Called before the grid is built and before this panel listens to the combo, so
      // selectedIndicator is already set for the first rebuild and restoring the selection does
      // not run actionPerformed.
      loadIndicator();

      paramsPanel = new ParamsGridPanel(graphique);

      indicatorCombo.addActionListener(this);

      LineStylePanel styleCP = new LineStylePanel(graphique, actionListener);

      add(new JLabel(Messages.getLocalizedString("word.indic")), "gapleft 10");
      add(indicatorCombo, "width 160::");
      add(new JLabel());
      add(paramsPanel, "gaptop 5, center");
      add(styleCP, "gaptop 5, span 2, right");
    }

    /**
     * The definition is split on ";" and its first token is the code looked up in the factory; the
     * whole string goes to the TrendBandIndicator to rebuild the wrapper. An empty value or "?"
     * leaves the combo with no selection.
     */
    private void loadIndicator() {
      // Load indicator code and parameters.
      Parameter p = graphique.getParameters()[0];
      String indicName = graphique.getParamValues().getString(p.getKey());
      if (StringUtils.isEmpty(indicName) || "?".equals(indicName)) {
        indicatorCombo.setSelectedIndex(-1);
      } else {
        String[] parametres = indicName.split(";");
        Indicator indicateur = ContexteBourse.getIndicateurViewFactory().findIndicator(parametres[0]);
        indicatorCombo.setSelectedItem(indicateur);

        selectedIndicator = ((TrendBandIndicator) graphique.getIndicator()).createIndicator(indicName);

      }
    }

    /**
     * Replaces the indicator with the picked one, using its default parameters from the
     * definitions, then rebuilds the grid for the new wrapper.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
      Indicator newIndic = (Indicator) indicatorCombo.getSelectedItem();
      Parametres newParams = IndicatorParams.paramsFromDefinitions(newIndic.getParameters());

      ((TrendBandIndicator) graphique.getIndicator()).saveIndicator(graphique, newIndic.getCode(), newParams);

      selectedIndicator = new IndicatorWrapper(newIndic);
      selectedIndicator.setParamValues(newParams);
      paramsPanel.rebuildParams(selectedIndicator);

      // Sets the value at index 2 of the graph's panels back to 0.
      graphique.getPanels().setValue(2, 0D);

      // Listeners are notified only when one is set; refreshGraphique first writes the selection
      // into currentGraph, then two events report the indicator change and the parameter update.
      if (actionListener != null) {
        refreshGraphique();
        actionListener.actionPerformed(new ActionEvent(this, 0, "change.indic"));
        actionListener.actionPerformed(new ActionEvent(this, 0, "updateparam"));
      }
    }
  }

  /**
   * Stores the selected indicator's code and current parameter values into the inherited
   * currentGraph; does nothing while no indicator is selected.
   */
  protected void refreshGraphique() {
    if (selectedIndicator != null) {
      ((TrendBandIndicator) currentGraph.getIndicator()).saveIndicator(currentGraph, selectedIndicator.getCode(), selectedIndicator.getParamValues());
    }
  }

  /**
   * Three-column grid of a label and an editor for each parameter of selectedIndicator.
   */
  private class ParamsGridPanel extends JPanel {
    private ParamsGridPanel(IndicatorWrapper graphique) {
      setLayout(new MigLayout("wrap 3, ins 0", "[]5[]", "[]2[]2[]2[]"));
      this.setOpaque(false);
      rebuildParams(graphique);
    }

    /**
     * removeAll clears the previous indicator's editors; revalidate and repaint are needed because
     * children change while the panel may already be on screen.
     */
    private void rebuildParams(IndicatorWrapper graphique) {
      removeAll();
      if (selectedIndicator != null) {
        for (int i = 0; i < selectedIndicator.getParameters().length; i++) {
          Parameter p = selectedIndicator.getParameters()[i];

          String key = p.getKey();
          JLabel label = new JLabel(Parametres.getLibelle(key));
          add(label, "gapleft 5");

          // Market and stock editors keep their natural width, price and moving-average editors
          // get 50 to 120 pixels with a preferred 80, and all others a preferred 60.
          if (p.getType() == ParamType.MARKET || p.getType() == ParamType.STOCK) {
            add(createEditor(p, selectedIndicator.getParamValues()), "wrap");
          } else if (p.getType() == ParamType.PRIX || p.getType() == ParamType.MOVAVER) {
            add(createEditor(p, selectedIndicator.getParamValues()), "width 50:80:120, wrap");
          } else {
            add(createEditor(p, selectedIndicator.getParamValues()), "width 50:60:120, wrap");
          }

        }
      }
      revalidate();
      repaint();
    }
  }
}
