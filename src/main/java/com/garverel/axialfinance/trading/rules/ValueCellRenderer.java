/*
 * Draws a table cell centred with its text cleared. The literal "Oui" gets the configured colours
 * and an icon; a numeric value gets the icon, the background and its number to 5 significant
 * digits; anything else shows blank.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Icons;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class ValueCellRenderer extends DefaultTableCellRenderer {

	private Color foregroundColor;

	private Color backgroundColor;

	public ValueCellRenderer(Color foregroundColor, Color backgroundColor) {
		super();
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// One component paints every cell, so colours and the icon left from the previous cell are
		// cleared first.
		setBackground(null);
		setForeground(null);
		setIcon(null);
		setHorizontalAlignment(SwingConstants.CENTER);
		// Passing "" makes the superclass set blank text and its default colours before the
		// settings below.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		if ("Oui".equals(value)) {
			setForeground(foregroundColor);
			if (!isSelected)
				setBackground(backgroundColor);
			setIcon(Icons.closeIcon12.getIcon());
		} else if (value != null) {

			try {
				// The parse checks that the value is numeric and gives the number that is
				// formatted; "%.5G" keeps 5 significant digits, so
				// 0.123456 shows as 0.12346.
				double parsed = Double.parseDouble(NumberParser.normalizeDecimal(value.toString()));
				if (!isSelected)
					setBackground(backgroundColor);
				setIcon(Icons.closeIcon12.getIcon());
				setText("  " + String.format("%.5G", parsed));
			} catch (NumberFormatException w) {
				// A value that does not parse shows as an empty cell, with no icon and no custom
				// background.
				setBackground(null);
				setText("");
			}
		}

		return this;
	}

}
