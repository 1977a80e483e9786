package com.garverel.axialfinance.graphiques.renderers2;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Renderer for numbers, formatted with the configured number format.
 * 
 */
public class NumberRenderer extends RecapTableRenderer {

	/**
	 * Build renderer.
	 * 
	 * @param oddRowColor
	 *            color for odd rows.
	 * @param evenRowColor
	 *            color for even rows.
	 * @param alignment
	 *            text alignment
	 */
	public NumberRenderer(Color oddRowColor, Color evenRowColor, int alignment) {
		super(oddRowColor, evenRowColor, alignment, null);
	}

	/**
	 * Sets the format used to display the numbers.
	 * 
	 * @param numberFormat
	 *            the number format.
	 */
	public void setNumberFormat(NumberFormat numberFormat) {
		// Must be set before a numeric cell is painted, because format() is called on it without a
		// null check.
		this.numberFormat = numberFormat;
	}

	/**
	 * Paint values with color striping.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel cell = (JLabel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);

		// Any Number subclass is widened to double. Non-numeric values keep the text set by super.
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			cell.setText(numberFormat.format(d));
		}

		return cell;
	}

}
