package com.garverel.axialfinance.graphiques.chart;

/**
 * Dessin des objets graphiques (traces, supports, niveaux) du stock affiche par un graphe.
 */
public class PortfolioOverlay extends StockMapper {

	public PortfolioOverlay(BaseChartPanel chart) {
		super();
		// Both fields come from the given chart, which must not be null.
		this.graphiqueSource = chart;
		this.chartContext = chart.getSettings();
	}
}
