package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.ComboItemRenderer;

import javax.swing.JComboBox;

/**
 * Choix du type du graphe principal (classique, PETF, Kagi, Renko, Line break).
 */
public class ChartTypeComboBox extends JComboBox<ChartType> {

	public ChartTypeComboBox() {
		// Items follow ChartType's declaration order and show their label.
		super(ChartType.values());
		setRenderer(new ComboItemRenderer<>(ChartType::getLabel));
	}
}
