package com.garverel.commun.ui.renderer;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu de base déléguant au renderer par défaut de JTable, recréé lorsque le look&feel de la table change
 * 
 *
 */
public class BaseRenderer implements TableCellRenderer {

	/** Composant de rendu (inconnu car dépendant du look&feel) */
	private TableCellRenderer delegate;

	private Class<?> uiClass;

	// #################################################################
	// TableCellRenderer
	// #################################################################

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// The delegate is rebuilt after a look and feel change so rendering matches the new UI.
		// Before the first call, uiClass is null, which forces creation.
		if (table.getUI().getClass() != uiClass) {
			uiClass = table.getUI().getClass();
			// A fresh JTable supplies a default renderer built for the current look and feel.
			delegate = new JTable().getDefaultRenderer(Object.class);
		}
		return delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	}

	/** Libère le style de la cellule (celle de rendu peut être utilisée plusieurs fois...) */
	protected void resetStyle() {
		// Before the first render the delegate is null, and there is nothing to clear.
		if (delegate != null && delegate instanceof JComponent) {
			((JComponent) delegate).setForeground(null);
			((JComponent) delegate).setBackground(null);
			if (delegate instanceof JLabel)
				((JLabel) delegate).setIcon(null);
		}
	}
}
