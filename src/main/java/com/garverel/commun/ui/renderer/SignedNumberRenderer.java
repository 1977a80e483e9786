package com.garverel.commun.ui.renderer;

import com.garverel.axialfinance.commons.ColorConfig;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu de cellule contenant un nombre signé (aligné à droite et coloré)
 */
public class SignedNumberRenderer extends NumberRenderer {

	/** Couleur des nombres positifs */
	private Color positiveColor = ColorConfig.getColor("table.sensPlus");

	/** Couleur des nombres négatifss */
	private Color negativeColor = ColorConfig.getColor("table.sensMinus");

	// #################################################################
	// Interface pour la création
	// #################################################################

	/**
	 * Fabrication d'un rendu pour la colonne
	 * 
	 * @param format
	 *            Application d'un formateur
	 * @return Renderer approprié
	 */
	public static TableCellRenderer create(NumberFormat format) {
		return new SignedNumberRenderer(format);
	}

	/**
	 * Construction du renderer
	 * 
	 * @param format
	 *            Application d'un formateur
	 */
	private SignedNumberRenderer(NumberFormat format) {
		super(format);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

		// The parent resets the style first, so the colour set below applies only to this cell.
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		if (value != null) {
			// Values within ±0.001 count as zero and keep the look and feel colour.
			Color color = colorFor(((Number) value).doubleValue(), isSelected);
			component.setForeground(color);
		}
		return component;
	}

	/**
	 * Doit on utiliser une couleur différente pour le nombre
	 * 
	 * @param number
	 *            Nombre concerné
	 * @param isSelected
	 *            Booléen indiquant si la cellule est sélectionnée
	 * @return Couleur du texte (couleur du look&feel si le nombre est quasi nul)
	 */
	protected Color colorFor(double number, boolean isSelected) {
		// Symmetric dead zone: 0.0005 and -0.0005 both get the neutral colour, while 0.001 is
		// positive.
		if (number >= 1e-3) {
			return positiveColor;
		} else if (number <= -1e-3) {
			return negativeColor;
		} else if (isSelected) {
			return UIManager.getColor("Table.selectionForeground");
		} else {
			return UIManager.getColor("Table.foreground");
		}
	}
}
