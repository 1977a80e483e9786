/*
 * Icon-only cell: the text is blank, and the value becomes the icon when it is an Icon.
 */
package com.garverel.broker.portfolio.render;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class IconTableCellRenderer extends BaseTableCellRenderer {

	public IconTableCellRenderer(int alignment) {
		super(alignment);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, hasFocus,
				row, column);
		r.setHorizontalAlignment(this.alignment);
		// One label serves every cell, so the icon must be cleared for non-Icon values or the
		// previous cell's icon would remain.
		if (value instanceof Icon) {
			r.setIcon((Icon) value);
		} else
			r.setIcon(null); // NOSONAR
		return r;
	}

}
