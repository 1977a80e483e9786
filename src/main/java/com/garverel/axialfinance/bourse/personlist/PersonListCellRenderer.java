/*
 * Renders a personal list by its name, in red when the list is not editable. A null value is
 * passed to the base renderer unchanged.
 */
package com.garverel.axialfinance.bourse.personlist;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.commun.ui.ComboListCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

public class PersonListCellRenderer extends ComboListCellRenderer
{
	@Override
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
	{
		// The value must be a ListePerso or null.
		ListePerso perso = (ListePerso)value;

		if ( perso == null )
			return super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );

		// The name is passed instead of the object so the base renderer shows plain text.
		Component component = super.getListCellRendererComponent( list, perso.getNom(), index, isSelected, cellHasFocus );

		if ( !perso.isEditable() )
			component.setForeground( Color.RED );

		return component;
	}

}
