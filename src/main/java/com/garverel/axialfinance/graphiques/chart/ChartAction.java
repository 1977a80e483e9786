package com.garverel.axialfinance.graphiques.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action qui revient au stock precedent de l'historique du graphe (alt gauche).
 */
public class ChartAction extends AbstractAction {

	private BaseChartPanel target;

	public ChartAction(BaseChartPanel target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The call is always forwarded; any check for a previous stock is left to stepBackward.
		target.stepBackward();
	}

}
