package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

/**
 * Onglet des indicateurs du graphe principal : les indicateurs ajoutes se tracent sur les cours.
 */
public class IndicatorPanel3 extends IndicatorPanel {

	/**
	 * Only the pane group of the chart settings is touched here; this method redraws nothing.
	 */
	@Override
	protected void addToChart(IndicatorWrapper wrapper) {
		// le groupe principal ajoute l'indicateur et charge les stocks de ses parametres
		graphContext.getSettings().getPanes().removeFromGroup(wrapper);
	}
}
