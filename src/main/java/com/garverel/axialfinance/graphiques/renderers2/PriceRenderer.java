package com.garverel.axialfinance.graphiques.renderers2;

import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Renderer for a price change, which colors positive and negative values.
 * 
 */
public class PriceRenderer extends RecapTableRenderer {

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
	public PriceRenderer(Color oddRowColor, Color evenRowColor, int alignment) {
		super(oddRowColor, evenRowColor, alignment, null);
	}

	/**
	 * Must be set before any numeric cell is painted, because format() is called on it without a
	 * null check.
	 */
	public void setNumberFormat(NumberFormat numberFormat) {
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
		Recap recap = getRecap(table, row);
		if (recap == null) {
			return cell;
		}

		if (value instanceof Number) {

			// This cast accepts only Double values. Any other Number subclass fails here with a
			// ClassCastException.
			double d = (Double) value;

			// no previous close or no value: show an empty, disabled cell
			if (recap.getPreviousClose() == Double.MAX_VALUE || Double.isNaN(d)) {
				cell.setForeground(UIManager
						.getColor("Label.disabledForeground"));
				cell.setText("");
				return cell;
			}

			// Changes inside the base class's dead band get the neutral table color.
			cell.setForeground(colorForChange(d, isSelected));

			String text = numberFormat.format(d);

			cell.setText(text);

		}

		return cell;

	}

}
