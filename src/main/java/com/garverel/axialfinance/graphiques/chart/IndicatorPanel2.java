package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Liste des indicateurs retenus d'un modele de graphe et, dessous, les parametres de l'indicateur
 * selectionne. Les changements sont transmis a l'ecouteur des parametres.
 */
public abstract class IndicatorPanel2 extends JPanel implements ActionListener {

	/**
	 * Subclasses must assign selectorPanel and parametersPanel before any method here runs; every
	 * method below dereferences one of them.
	 */
	protected BasePanel context;
	protected IndicatorListPanel selectorPanel;
	protected GraphParametersPanel parametersPanel;
	/**
	 * Starts as the bare localized caption; actionPerformed appends the selected indicator's label
	 * and restores this text when the selection is cleared.
	 */
	protected JLabel titleLabel = new JLabel(Messages.getLocalizedString("lib.param.indic"));
	protected ChartPanel chartModel;
	protected List<IndicatorWrapper> indicators;
	protected IndicatorWrapper selectedIndicator;
	protected ActionListener paramListener;

	/** Edite les indicateurs donnes du modele. */
	public void setChartAndIndicators(ChartPanel chart, List<IndicatorWrapper> indicators) {
		// The list is kept by reference, not copied. addIndicator appends to it, so the caller's
		// list grows too and must accept add.
		this.chartModel = chart;
		this.indicators = indicators;
		selectorPanel.setIndicators(indicators);
		parametersPanel.setChartContext(chart);
	}

	public void addParamListener(ActionListener listener) {
		// Only one listener is kept, and a later call replaces it. The panel registers itself with
		// parametersPanel so it updates its own state before forwarding.
		this.paramListener = listener;
		parametersPanel.setActionListener(this);
	}

	/** Le type de graphe du panneau principal a change. */
	public void handleUpdate(ChartMain graphModel) {
		selectorPanel.setMode(graphModel.getChartType());
		parametersPanel.showGraphState(graphModel);
	}

	public void selectIndex(int index) {
		selectorPanel.selectRow(index);
	}

	/** Rang de l'indicateur selectionne, -1 sans selection. */
	public int getSelectedIndex() {
		// indexOf goes by equals; a selected wrapper no longer in the list also gives -1.
		return selectedIndicator == null || indicators == null ? -1 : indicators.indexOf(selectedIndicator);
	}

	/** Ajoute un indicateur a la liste et le selectionne. */
	public void addIndicator(IndicatorWrapper indicator) {
		indicators.add(indicator);
		// The selector is refreshed before the row is selected so that the new last row exists.
		// For example, a list of 3 becomes 4 and row 3 is selected.
		selectorPanel.setIndicators(indicators);
		selectIndex(indicators.size() - 1);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The selection changes only when the command matches and the source is a wrapper. Any
		// other event just falls through to forwarding.
		if ("set.indicateur".equals(e.getActionCommand()) && e.getSource() instanceof IndicatorWrapper) {
			selectedIndicator = (IndicatorWrapper) e.getSource();
			parametersPanel.showGraph(selectedIndicator);
			titleLabel.setText(Messages.getLocalizedString("lib.param.indic") + " "
					+ selectedIndicator.getIndicator().getLabel() + " :");
		} else if ("clear.panelparam".equals(e.getActionCommand())) {
			selectedIndicator = null;
			parametersPanel.clearPanels();
			titleLabel.setText(Messages.getLocalizedString("lib.param.indic"));
		}
		// Every event, recognised or not, is forwarded after the local state is updated, so the
		// listener sees the new selection.
		if (paramListener != null) {
			paramListener.actionPerformed(e);
		}
	}
}
