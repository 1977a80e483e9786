package com.garverel.commun.ui.renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu de cellule proposant un alignement spécifique du libellé
 */
public class AlignedRenderer extends BaseRenderer {

	/** Alignement du contenu de la cellule */
	protected int alignment;

	// #################################################################
	// Interface pour la création
	// #################################################################

	/**
	 * Fabrication d'un rendu pour la colonne
	 * 
	 * @param align
	 *            Alignement du contenu
	 * @return Renderer approprié
	 */
	public static TableCellRenderer create(int align) {
		return new AlignedRenderer(align);
	}

	/**
	 * Construction du renderer
	 * 
	 * @param align
	 *            Alignement du contenu
	 */
	AlignedRenderer(int align) {
		this.alignment = align;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// Clears the previous cell's colours before this one is rendered.
		resetStyle();
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// Alignment is applied on every call because the label is shared between cells.
		if (component instanceof JLabel)
			((JLabel) component).setHorizontalAlignment(alignment);
		return component;
	}
}
