package com.garverel.commun.ui.renderer;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu de cellule contenant un nombre (aligné à droite)
 */
public class NumberRenderer extends BaseRenderer {

	/** Formateur de nombre */
	private NumberFormat format;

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
		return new NumberRenderer(format);
	}

	/**
	 * Construction du renderer
	 * 
	 * @param format
	 *            Application d'un formateur
	 */
	NumberRenderer(NumberFormat format) {
		this.format = format;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// Clears colours and icon left by the previous cell, since the delegate component is
		// shared.
		resetStyle();
		Number number = (Number) value;
		// Null is shown as an empty string. Any non-Number value fails with ClassCastException.
		Component component = super.getTableCellRendererComponent(table, number != null ? format.format(number) : "", isSelected, hasFocus, row, col);
		// Right alignment is forced on each call, because the shared label keeps the last
		// alignment set.
		if (component instanceof JLabel)
			((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);
		return component;
	}
}
