/*
 * Shows a StockRow's threshold value with five decimals in dark navy.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.PriceFormats;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Cell renderer for the {@linkplain Alert the value(s)}.
 */
public class ValueCellRenderer extends BaseCellRenderer {

	public ValueCellRenderer() {
	}

	/** {@inheritDoc} */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText("");

		// Each alert overwrites the text, so only the last one shows; for example, values 1.5 then
		// NaN leave the cell blank.
		for (Alert alert : ((StockRow) value).getThresholds()) {
			if (!Double.isNaN(alert.getValue())) {
				setText(PriceFormats.getFiveDecimals().format(alert.getValue()));
			} else {
				setText("");
			}
			setForeground(ColorPalette.getDarkNavy());
		}
		return this;
	}

}
