package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.util.List;

import javax.swing.JPanel;

/**
 * Onglet de reglage des indicateurs d'un modele de graphe : le modele et la liste des indicateurs
 * retenus qu'il edite.
 */
public abstract class BasePanel extends JPanel {

	/**
	 * Both are null here; subclasses set them.
	 */
	protected ChartPanel chartModel;
	protected List<IndicatorWrapper> indicators;

	public ChartPanel getChartModel() {
		return chartModel;
	}
}
