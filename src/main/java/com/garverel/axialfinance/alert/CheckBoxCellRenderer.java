/*
 * Renders a table cell whose value is a tree node holding an Alert as a centred check box showing
 * one alert option, chosen by the column identifier; any other cell keeps the default label
 * rendering.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

class CheckBoxCellRenderer extends DefaultTableCellRenderer {


	@Override
     public Component getTableCellRendererComponent(JTable table,
            Object obj, boolean isSelected, boolean hasFocus, int row, int column)
    {
		// Ligne fond de couleur blanc default
		setBackground(null);
		// Clearing the background first drops any colour left from the previously rendered cell;
		// this call then applies the selection colours, which the check box copies.
		super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
		// Si la cellule porte une alerte, l'option de la colonne est affichée en case à cocher
		if (obj instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)obj;
			if (node.getUserObject() instanceof Alert)
			{
				Alert alert = (Alert)node.getUserObject();
				// A new check box is created for every alert cell, so no checked state carries
				// over between cells.
				JCheckBox chk = new JCheckBox();
				chk.setOpaque(true);
				chk.setBackground(getBackground());
				TableColumn col = table.getColumnModel().getColumn(column);
				// Columns are matched by identifier rather than index, so the mapping survives
				// column reordering; a column matching none of the seven identifiers yields an
				// unchecked box.
				if (col.getIdentifier().equals(AlertColumns.activateColumn.getIdentifier()))
				{
					chk.setSelected(alert.isAlertActive());
				}
				else if (col.getIdentifier().equals(AlertColumns.bipColumn.getIdentifier()))
				{
					chk.setSelected(alert.getFeed().isSound());
				}
				else if (col.getIdentifier().equals(AlertColumns.popupColumn.getIdentifier()))
				{
					chk.setSelected(alert.getFeed().isPopup());
				}
				else if (col.getIdentifier().equals(AlertColumns.aroColumn.getIdentifier()))
				{
					chk.setSelected(alert.getFeed().isArrow());
				}
				else if (col.getIdentifier().equals(AlertColumns.recColumn.getIdentifier()))
				{
					chk.setSelected(alert.getFeed().isPaper());
				}
				else if (col.getIdentifier().equals(AlertColumns.mailColumn.getIdentifier()))
				{
					chk.setSelected(alert.getFeed().isEmail());
				}
				else if (col.getIdentifier().equals(AlertColumns.trayColumn.getIdentifier()))
				{
					chk.setSelected(alert.getFeed().isSystemTray());
				}
				chk.setHorizontalAlignment(SwingConstants.CENTER);
				
				return chk;
			}
		}
		
        // Cells without an alert return this label as the superclass configured it.
        return this;
    }
}
