package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.trading.condition.Strategy2;

/**
 * Fenêtre de graphe vue des outils de trading : ses réglages, sa fenêtre hôte et le lancement du
 * backtest d'une règle sur ses cours.
 */
public abstract class GraphContext extends BaseFrame {

	@Override
	public abstract ChartPanel getSettings();

	/** Lance le backtest de la règle sur les cours du graphe. */
	public abstract void openRuleDialog(Strategy2 strategy);

	/**
	 * Same as openRuleDialog. Subclasses only need to implement the backtest dialog.
	 */
	public void openParamDialog(Strategy2 strategy) {
		openRuleDialog(strategy);
	}

	/** La fenêtre qui porte le graphe, parent des messages. */
	public GraphContext getMainWindow() {
		// The graph frame is its own host window.
		return this;
	}
}
