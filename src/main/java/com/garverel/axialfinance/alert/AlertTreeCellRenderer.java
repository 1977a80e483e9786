/*
 * Renders rows of the alert tree: a node holding a Stock shows the stock name in bold with no
 * icon, a node holding an Alert shows its label with the spinner icon, and any other node keeps
 * what the superclass set. Font and colors are reset to the tree's own after the superclass call,
 * so the colors the superclass picked from the selection state are overridden.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingx.tree.DefaultXTreeCellRenderer;

class AlertTreeCellRenderer extends DefaultXTreeCellRenderer {

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        setBackground(null);
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setFont(tree.getFont());
        setForeground(tree.getForeground());
        setBackground(tree.getBackground());
        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = ((DefaultMutableTreeNode) value);
            if (node.getUserObject() instanceof Stock) {
                setText(((Stock) node.getUserObject()).getName());
                setFont(FontFactory.getBold());
                setIcon(null);
            } else if (node.getUserObject() instanceof Alert) {
                setText(((Alert) node.getUserObject()).getLabel());
                setIcon(Icons.spinnerIcon.getIcon());
            }
        }
        // The renderer returns itself, so every row is painted by the same reconfigured component.
        return this;
    }

}
