package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Colonne de suppression : un bouton poubelle sur chaque ligne d'alerte, rien sur les lignes de
 * valeur. Le clic est traité par la table (AlertTreeTable).
 */
class DeleteButtonCellRenderer extends DefaultTableCellRenderer {

	/**
	 * A single button is returned for every alert row. As a renderer it is only painted, so clicks
	 * reach the table and not the button.
	 */
	private final JButton button = new JButton(Icons.deleteIcon.getIcon());

	DeleteButtonCellRenderer() {
		button.setToolTipText(Messages.getLocalizedString("verb.delete"));
		button.setBorderPainted(false);
		button.setFocusable(false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// An empty string is passed instead of value, so the label never shows the node's text.
		// Super still applies the row's selection and focus colours.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).getUserObject() instanceof Alert) {
			// The button copies the background that super just chose, so a selected row stays
			// highlighted behind the icon.
			button.setBackground(getBackground());
			return button;
		}
		return this;
	}
}
