/*
 * Lays out the indicator tab in three columns: a fixed 300-wide library table, an add button, and
 * a growing column with the chart's indicator list above the parameters editor. initialize must
 * run before any adding, since it sets the chart, the widgets and the live list that addIndicators
 * reuses; it calls removeAll first, so it can be called again. Adding wraps each chosen indicator
 * with default parameter values, passes it to addToChart, refreshes the list and selects its last
 * row. actionPerformed routes list and parameter events to the editor and ends by setting
 * RedrawMode.PARTIAL on the chart.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Onglet des indicateurs des panneaux secondaires d'un graphe : a gauche la bibliotheque des
 * indicateurs, a droite ceux du graphe et les parametres de l'indicateur selectionne. Chaque
 * indicateur ajoute ouvre son propre panneau sous le graphe.
 */
public class IndicatorPanel extends JPanel implements ActionListener {

	protected BaseChartPanel graphContext;
	protected StockListTable libraryTable;
	protected IndicatorListPanel selectedPanel;
	protected GraphParametersPanel parametersPanel;
	protected List<IndicatorWrapper> indicators;

	public IndicatorPanel() {
		setOpaque(false);
		setLayout(new MigLayout("ins 1r", "[300!]1r[]1r[grow]", "[grow]"));
	}

	/**
	 * Remplit l'onglet : indicateurs disponibles et indicateurs du graphe (liste vivante du modele).
	 */
	public void initialize(BaseChartPanel chart, List<Indicator> available, List<IndicatorWrapper> selected) {
		this.graphContext = chart;
		this.indicators = selected;
		removeAll();

		// The table reports chosen entries through this callback, which takes the same path as the
		// add button.
		libraryTable = new StockListTable(list -> addIndicators(list));
		libraryTable.setStocks(available);

		JButton addButton = new JButton(Icons.addIcon.getIcon());
		addButton.setToolTipText(Messages.getLocalizedString("verb.add"));
		addButton.addActionListener(e -> addIndicators(libraryTable.getSelectedStocks()));

		selectedPanel = new IndicatorListPanel();
		selectedPanel.setIndicators(selected);
		selectedPanel.setListener(this);

		// The parameters editor is fetched by key from the component manager rather than created,
		// so it is pointed at this chart's settings and its events are routed to this panel.
		parametersPanel = (GraphParametersPanel) ContexteBourse.getComponentManager().getComponent("panel.parametrage");
		parametersPanel.setChartContext(chart.getSettings());
		parametersPanel.setActionListener(this);

		JPanel right = new JPanel(new MigLayout("ins 0, wrap 1", "[grow]", "[][grow]"));
		right.setOpaque(false);
		right.add(selectedPanel, "growx, height 170!");
		right.add(new JScrollPane(parametersPanel), "grow");

		JPanel left = new JPanel(new MigLayout("ins 0, wrap 1", "[grow]", "[][grow]"));
		left.setOpaque(false);
		left.add(new JLabel(Messages.getLocalizedString("lib.biblioindics") + " :"));
		left.add(new JScrollPane(libraryTable), "grow");

		add(left, "grow");
		add(addButton, "top, gaptop 80, width 28!, height 28!");
		add(right, "grow");
		// Row 0 is selected only when the list is non-empty, so the editor starts on the first
		// indicator.
		if (!selected.isEmpty()) {
			selectedPanel.selectRow(0);
		}
		revalidate();
	}

	/** Ajoute au graphe les indicateurs choisis, avec leurs parametres par defaut. */
	protected void addIndicators(List<Indicator> chosen) {
		for (Indicator indicator : chosen) {
			IndicatorWrapper wrapper = new IndicatorWrapper(indicator);
			wrapper.setParamValues(IndicatorParams.defaultValues(indicator.getParameters()));
			addToChart(wrapper);
		}
		libraryTable.clearSelection();
		selectedPanel.setIndicators(indicators);
		// Newly added indicators end up last in the list, so the last row becomes the selection.
		selectedPanel.selectRow(indicators.size() - 1);
		graphContext.setMode(RedrawMode.PARTIAL);
	}

	/** Un indicateur secondaire prend un panneau de plus sous le graphe. */
	protected void addToChart(IndicatorWrapper wrapper) {
		graphContext.getSettings().getPanes().addIndicator(wrapper);
		// The pane count is reset from the panes' indicator count after each add, so it follows
		// the number of indicators.
		graphContext.getSettings().setGraphCount(graphContext.getSettings().getPanes().getIndicatorCount());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("set.indicateur".equals(command) && e.getSource() instanceof IndicatorWrapper) {
			parametersPanel.showGraph((IndicatorWrapper) e.getSource());
		} else if ("clear.panelparam".equals(command)) {
			parametersPanel.clearPanels();
		} else if ("indic.drop".equals(command) && e.getSource() instanceof Indicator) {
			// A dropped indicator goes through addIndicators, which already sets PARTIAL mode,
			// hence the early return.
			addIndicators(java.util.Collections.singletonList((Indicator) e.getSource()));
			return;
		} else if ("update.panelQty".equals(command)) {
			graphContext.getSettings().changeGraphCount(graphContext.getSettings().getPanes().getIndicatorCount());
		}
		graphContext.setMode(RedrawMode.PARTIAL);
	}
}
