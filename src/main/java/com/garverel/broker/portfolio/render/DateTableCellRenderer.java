/*
 * Shows Date cells as text through a caller-supplied DateFormat; any other value keeps the text
 * the base renderer set from its toString.
 */
package com.garverel.broker.portfolio.render;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;

public class DateTableCellRenderer extends BaseTableCellRenderer
{

	/**
	 * Used directly when a Date is rendered, so setDateFormat must be called before the table
	 * shows one.
	 */
	private DateFormat dateFormat;

	public DateTableCellRenderer(int alignment) {
		super(alignment);
	}
	
	public void setDateFormat(DateFormat f) {
		this.dateFormat = f;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value != null && value instanceof Date)
		{
			r.setText(dateFormat.format((Date) value));
		}
		return r;
	}
}
