/*
 * For an Order2 with a status, shows the broker's label for that status, indented by two spaces.
 * Its colour is the status's colour chosen against the cell background, which is the selection
 * background for a selected row. Other values keep the base renderer's text and colour.
 */
package com.garverel.broker.portfolio.render;

import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class StockNameRenderer extends BaseTableCellRenderer {

	private JTable	table;

	private int		row;

	private boolean	selected;

	private Order2		order;
	
	private boolean drawn;

	public StockNameRenderer(int alignment) {
		super(alignment);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
		// Each call records the table, row and selection of the cell just rendered and resets
		// drawn to false.
		this.selected = selected;
		this.table = table;
		this.row = row;
		drawn = false;
		if (value instanceof Order2) {
			Order2 o = (Order2) value;
			if (o.getStatus()!=null)
			{	
				r.setForeground(o.getStatus().colorFor(	selected? table.getSelectionBackground() : table.getBackground() ));
				r.setText("  "+ BrokerRepository.getInstance().getBroker().getStatusLabel(o.getStatus()));
			}
		}
		return this;
	}

}
