package com.garverel.axialfinance.graphiques.chart;

import javax.swing.JPopupMenu;

/**
 * Outils de dessin du graphe : les traces, puis Fibonacci, Gann et la regle.
 */
public class ChartPopupMenu extends JPopupMenu {

	/**
	 * Menu order: drawing tools, then the ruler, then a separator kept apart from delete-all.
	 */
	public ChartPopupMenu(BaseChartPanel chart) {
		add(new DrawMenu(chart));
		add(DrawToolsMenu.createFiboMenu(chart));
		add(DrawToolsMenu.createGannMenu(chart));
		add(MenuItemFactory.createSpeedRulerItem(chart));
		addSeparator();
		add(MenuItemFactory.createDeleteAllItem(chart));
	}
}
