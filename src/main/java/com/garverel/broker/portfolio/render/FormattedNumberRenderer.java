/*
 * Right-aligned renderer that formats numeric cells with a given NumberFormat and colours them by
 * sign through colorFor; String cells are shown unchanged and keep the default colour.
 */
package com.garverel.broker.portfolio.render;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class FormattedNumberRenderer extends BaseTableCellRenderer {

	private NumberFormat	numberFormat;

	public FormattedNumberRenderer(NumberFormat format) {
		super(SwingConstants.RIGHT);
		this.numberFormat = format;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value!=null) {
			if (value instanceof String)
				renderer.setText((String) value);
			else if (value instanceof Number) {
				// Every Number goes through double first; e.g. 0.0005 lands in colorFor's neutral
				// band and gets the table foreground, while -0.002 gets negativeColor.
				double qty = ((Number)value).doubleValue();
				renderer.setText(numberFormat.format(qty));
				renderer.setForeground(colorFor(qty, isSelected));
			}
		}
		return renderer;
	}

}
