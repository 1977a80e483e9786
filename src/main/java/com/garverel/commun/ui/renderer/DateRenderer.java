package com.garverel.commun.ui.renderer;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu de cellule contenant une date
 */
public class DateRenderer extends AlignedRenderer {

	/** Formateur des dates */
	private DateFormat dateFormat;

	// #################################################################
	// Interface pour la création
	// #################################################################

	/**
	 * Fabrication d'un rendu pour la colonne
	 * 
	 * @param dateFormat
	 *            Formateur de la date
	 * @param align
	 *            Alignement
	 * @return Renderer approprié
	 */
	public static TableCellRenderer create(DateFormat dateFormat, int align) {
		return new DateRenderer(dateFormat, align);
	}

	/**
	 * Construction du renderer
	 * 
	 * @param dateFormat
	 *            Formateur de la date
	 * @param align
	 *            Alignement
	 */
	private DateRenderer(DateFormat dateFormat, int align) {
		super(align);
		this.dateFormat = dateFormat;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// The value must be a Date when not null.
		if (value != null)
			return super.getTableCellRendererComponent(table, dateFormat.format((Date) value), isSelected, hasFocus, row, col);
		else
			return null;
	}
}
