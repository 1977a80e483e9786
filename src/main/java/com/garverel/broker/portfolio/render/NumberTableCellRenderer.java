/*
 * Draws cells with the base renderer's default text, alignment and font; before that, the value is
 * read into a Number: taken as is from a Number, parsed by NumberParser from a String, or zero
 * otherwise.
 */
package com.garverel.broker.portfolio.render;

import com.garverel.axialfinance.commons.NumberParser;

import java.awt.Component;

import javax.swing.JTable;

public class NumberTableCellRenderer extends BaseTableCellRenderer {

	public NumberTableCellRenderer(int alignment) {
		super(alignment);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Starting at zero keeps null and other types from reaching the parser.
		Number v = 0;
		if (value instanceof Number)
			v = (Number) value;
		else if (value instanceof String)
			v = NumberParser.parseDouble((String) value);

		Component r = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// the sign is currently not highlighted
		if (v.doubleValue() > 0)
			;
		else if (v.doubleValue() < 0)
			;

		setHorizontalAlignment(this.alignment);
		return r;
	}

}
