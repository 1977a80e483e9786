/*
 * Swing action that redraws the target chart: each time it fires, it asks that chart's graph
 * painter to refresh.
 */
package com.garverel.axialfinance.graphiques.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action qui rafraichit le dessin du graphe cible
 *
 */
public class ApplyAction extends AbstractAction {

	private BaseChartPanel target;

	public ApplyAction(BaseChartPanel target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The graph panel and painter are looked up when the event arrives, not stored when the
		// action is built.
		target.getGraphPanel().getPainter().refresh();
	}

}
