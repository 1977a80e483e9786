/*
 * Draws each cell in bold, and fills it with the given colour when the StockRow at the same view
 * row index has a non-null score and the cell is not selected, so signals must hold one entry per
 * displayed row.
 */
package com.garverel.axialfinance.trading.rules;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class HighlightedCellRenderer extends DefaultTableCellRenderer {

	private Color background;
	private List<StockRow> signals;

	public HighlightedCellRenderer(Color bg, List<StockRow> signals) {
		background = bg;
		this.signals = signals;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Clearing the background first lets the default renderer fall back to its normal colours,
		// so a highlight painted for an earlier row does not carry over to this one.
		setBackground(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		if (signals.get(row).getScore() != null && !isSelected) {
			setBackground(background);
		}
		setFont(getFont().deriveFont(java.awt.Font.BOLD));
		return this;
	}
}
