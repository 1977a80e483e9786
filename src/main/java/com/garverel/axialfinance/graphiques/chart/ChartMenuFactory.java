package com.garverel.axialfinance.graphiques.chart;

/**
 * Autre nom de la fabrique des elements des menus du graphe : voir {@link MenuItemFactory}.
 */
public class ChartMenuFactory extends MenuItemFactory {

	/**
	 * The constructor is private, so there are no instances and no subclasses outside this class.
	 */
	private ChartMenuFactory() {
	}
}
