/*
 * Shows a PositionType as its abbreviation, coloured by type: CPT in the table's default
 * foreground, SRD and SRD_1 in magenta. Other types keep the colour the superclass set, and values
 * that are not a PositionType keep the default text.
 */
package com.garverel.broker.portfolio.render;

import com.garverel.broker.portfolio.PositionType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class PortfolioTypeRenderer extends BaseTableCellRenderer
{

	public PortfolioTypeRenderer(int alignment) {
		super(alignment);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (value instanceof PositionType)
		{
			PositionType position = (PositionType)value;
			r.setText(position.getAbbreviation());
			// CPT uses Table.foreground even when the row is selected.
			if (position == PositionType.CPT)
				r.setForeground(UIManager.getColor("Table.foreground"));
			else if (position == PositionType.SRD || position == PositionType.SRD_1)
				r.setForeground(Color.MAGENTA);
		}
		setHorizontalAlignment(this.alignment);
		return r;
	}

}
