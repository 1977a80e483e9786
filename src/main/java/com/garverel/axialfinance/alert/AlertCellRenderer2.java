/*
 * Table cell renderer that shows a centered help icon, with no text, in cells whose value is a
 * tree node holding an Alert; every other cell stays blank.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.display.Icons;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

class AlertCellRenderer2 extends DefaultTableCellRenderer {
    
    public AlertCellRenderer2() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The same component is reused for every cell, so icon and background are reset first and
        // an empty string is passed as the text.
        setIcon(null);
        setBackground(null);
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        setHorizontalAlignment(SwingConstants.CENTER);
        if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode)value).getUserObject() instanceof Alert) {
                        setIcon(Icons.helpIcon.getIcon());
        }
        return this;

    }


}
