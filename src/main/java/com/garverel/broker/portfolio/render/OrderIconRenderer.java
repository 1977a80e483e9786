/*
 * Icon-only cell that shows Icons.helpIcon for an Order2 whose status is set and open and which is
 * visible; every other value gets a blank cell.
 */
package com.garverel.broker.portfolio.render;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.broker.order.Order2;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class OrderIconRenderer extends BaseTableCellRenderer
{
	public OrderIconRenderer(int alignment) {
		super(alignment);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		r.setHorizontalAlignment(this.alignment);
		// Cleared first because the label is reused across cells, so an earlier order's icon
		// cannot carry over.
		r.setIcon(null);
		if (value instanceof Order2)
		{
			Order2 o = (Order2) value;
			if (o.getStatus() != null && o.getStatus().isOpen() && o.isVisible())
			{
				r.setIcon(Icons.helpIcon.getIcon());
			}
		}
		return r;
	}
	
}
