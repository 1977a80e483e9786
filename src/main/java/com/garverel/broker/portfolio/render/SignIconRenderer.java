/*
 * Icon-only cell showing the sign of a position or the direction of an order: Icons.listIcon for
 * quantities of zero or more and for buying orders, Icons.homeIcon for negative quantities and for
 * other orders. The text is cleared, so no value ever shows as text.
 */
package com.garverel.broker.portfolio.render;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.broker.order.Order2;
import com.garverel.broker.portfolio.Position3;
import com.garverel.broker.portfolio.StockLine;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class SignIconRenderer extends BaseTableCellRenderer {

	public SignIconRenderer(int alignment) {
		super(alignment);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Setting null clears the colours DefaultTableCellRenderer stores for unselected cells, so
		// the table's own colours are used.
		setForeground(null);
		setBackground(null);
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		r.setIcon(null);			// reset old value
		r.setText(null);
		if (value instanceof Position3)	// NOSONAR
		{	
			Number qty = ((Position3)value).getQuantity();
			if (qty.doubleValue() >= 0)
				r.setIcon(Icons.listIcon.getIcon());
			else if (qty.doubleValue() < 0)
				r.setIcon(Icons.homeIcon.getIcon());
		}	
		else if (value instanceof StockLine) // NOSONAR
		{
			StockLine pn = (StockLine) value;
			Number qty = pn.getQuantity();
			if (qty.doubleValue() >= 0)
				r.setIcon(Icons.listIcon.getIcon());
			else if (qty.doubleValue() < 0)
				r.setIcon(Icons.homeIcon.getIcon());
		}
		else if (value instanceof Order2) // NOSONAR
		{
			if (((Order2)value).getAction().isBuy())
				r.setIcon(Icons.listIcon.getIcon());
			else
				r.setIcon(Icons.homeIcon.getIcon());

		}
		setHorizontalAlignment(this.alignment);
		return r;
	}

}
