package com.garverel.axialfinance.graphiques.renderers2;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Renderer for numbers, formatted according to the stock of the row.
 * 
 */
public class StockNumberRenderer extends RecapTableRenderer {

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
	public StockNumberRenderer(Color oddRowColor, Color evenRowColor,
			int alignment) {
		super(oddRowColor, evenRowColor, alignment, null);
	}

	/**
	 * Paint values with color striping.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
		
		// Rows without a recap keep the default text from super, because the format depends on the
		// row's stock.
		Recap recap = getRecap(table, row);
		if (recap == null) {
			return cell;
		}

		if (value instanceof Number) {

			double d = ((Number) value).doubleValue();
			// The format is looked up per stock on every paint, so rows of different stocks can
			// show different precision in the same column.
			cell.setText(PriceFormats.formatForStock(recap.getStock()).format(d));

		}

		return cell;
	}

}
