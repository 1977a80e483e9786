/*
 * Renders table cells by letting the base renderer prepare the cell first. It then bolds and
 * left-aligns column 0, right-aligns column 2, and paints columns 7 and 8 in the palette's primary
 * color.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

public class ColoredCellRenderer extends BaseCellRenderer 
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Runs first so that the column-specific settings below override whatever the base class
		// applies.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (column == 0) 
		{
			this.setFont(table.getFont().deriveFont(Font.BOLD));
			this.setHorizontalAlignment(JLabel.LEFT);
		}		
		if (column == 2) 
		{
			this.setHorizontalAlignment(JLabel.RIGHT);
		}
		if (column == 7 || column == 8) 
		{
			this.setForeground(GraphColorPalette.getPrimaryColor());
		}
				
		return this;
	}	
}
