package com.garverel.commun.ui.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Rendu de cellule contenant des lignes alternées
 */
public class StripedRenderer extends BaseRenderer {

	/** Couleur aux lignes pairs */
	protected Color evenColor;

	/** Couleur aux lignes impaires */
	protected Color oddColor;

	// #################################################################
	// Interface pour la création
	// #################################################################

	/**
	 * Construction du renderer sans couleurs alternées
	 */
	public StripedRenderer() {
	}

	/**
	 * Construction du renderer
	 * 
	 * @param evenColor
	 *            Couleur aux lignes pairs
	 * @param oddColor
	 *            Couleur aux lignes impaires
	 */
	public StripedRenderer(Color evenColor, Color oddColor) {
		this.evenColor = evenColor;
		this.oddColor = oddColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// The delegate is assumed to return a JLabel; any other component fails the cast.
		JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

		// Gestion des lignes pairs/impaires
		if (evenColor != null && oddColor != null) {
			if (isSelected) {
				component.setBackground(table.getSelectionBackground());
			} else {
				// Row 0 counts as even.
				component.setBackground((row % 2 == 0) ? evenColor : oddColor);
			}
		}
		return component;
	}
}
