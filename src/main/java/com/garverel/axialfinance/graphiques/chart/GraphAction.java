package com.garverel.axialfinance.graphiques.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action qui passe au stock suivant de l'historique du graphe (alt droite).
 */
public class GraphAction extends AbstractAction {

	private BaseChartPanel target;

	public GraphAction(BaseChartPanel target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Each trigger moves the chart one step forward in its stock history.
		target.stepForward();
	}

}
