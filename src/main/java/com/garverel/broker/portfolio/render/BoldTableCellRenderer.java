/*
 * Draws each cell like the base renderer, then makes the label's font bold.
 */
package com.garverel.broker.portfolio.render;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

public class BoldTableCellRenderer extends BaseTableCellRenderer {

	public BoldTableCellRenderer(int alignment) {
		super(alignment);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// Derived from the label's current font, so a size set through setFontSize is kept and
		// only the style changes.
		Font f = r.getFont();
		f = f.deriveFont(Font.BOLD);
		r.setFont(f);
		
		return r;
	}

}
