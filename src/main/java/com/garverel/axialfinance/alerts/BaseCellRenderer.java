/*
 * Renders table cells with the table's foreground, a special font in the first column, alternating
 * row backgrounds, and centred text with fixed padding; the alert renderers extend it and call it
 * first.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FontFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class BaseCellRenderer extends DefaultTableCellRenderer {
	protected Border noFocusBorder;
    
    public BaseCellRenderer() {
    	noFocusBorder = new EmptyBorder(1, 2, 1, 2);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
    	// Set before delegating so that a colour left by an earlier cell does not carry over,
    	// because the same renderer instance paints every cell.
    	this.setForeground(table.getForeground());
    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
    			row, column);
    	
    	if (column == 0) {
    		this.setFont(FontFactory.getFirstColumnFont());
    	}
    	
    	Color color;
    	
    	if (isSelected) {
    		color = table.getSelectionBackground();
    	} else {
    		// Even rows keep the table background and odd rows get light gray, so row 3, for
    		// example, is gray.
    		if (row % 2 == 0) {
    			color = table.getBackground();
    		} else {
    			color = ColorPalette.getLightGray();
    		}
    	}
    	
    	this.setBackground(color);
    	this.setHorizontalAlignment(SwingConstants.CENTER);
    	this.setBorder(noFocusBorder);
    	
    	return this;
    }

}
