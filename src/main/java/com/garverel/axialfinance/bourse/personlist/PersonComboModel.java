/*
 * Combo box model over the stored personal lists. In day-by-day mode it holds every list;
 * otherwise it holds only the editable ones. Each reload keeps the selected list if it is still
 * present, or falls back to the first list, or to null when there are none.
 */
package com.garverel.axialfinance.bourse.personlist;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.ListePersoDao;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class PersonComboModel extends AbstractListModel<ListePerso> implements ComboBoxModel<ListePerso>, PersonListener
{
	private ListePerso		selectedPerso;
	private List<ListePerso>	persons;

	public PersonComboModel()
	{
		reload();
	}

	public static PersonComboModel create()
	{
		return new PersonComboModel();
	}

	private void reload()
	{
		if (PlatformInfo.isDayByDay())
			persons = new ListePersoDao().findAll();
		else
			persons = new ListePersoDao().findByEditable(true);
		// contains relies on ListePerso.equals. For example, with [A, B] and B selected, a reload
		// to [A, C] selects A, and a reload to an empty list selects null.
		if (!persons.contains(selectedPerso))
			selectedPerso = persons.isEmpty() ? null : persons.get(0);
	}

	@Override
	public void onPersonChanged( ListePerso perso, int eventCode, Object source )
	{
		reload();
		// The whole new range is reported as changed, with the event's source passed on rather
		// than this model.
		fireContentsChanged( source, 0, getSize() - 1 );
	}

	public List<ListePerso> getPersons()
	{
		return persons;
	}

	@Override
	public int getSize()
	{
		return persons.size();
	}

	@Override
	public ListePerso getElementAt( int index )
	{
		return persons.get( index );
	}

	@Override
	public void setSelectedItem( Object item )
	{
		// This fires only on a real change. Selecting null when nothing is selected does nothing,
		// while selecting null over a selected list clears it.
		if(        (selectedPerso != null && !selectedPerso.equals( item ))
				|| (selectedPerso == null && item != null))
		{
			selectedPerso = (ListePerso)item;
			// The -1, -1 range is the Swing combo convention for a selection change rather than a
			// content change.
			fireContentsChanged( this, -1, -1 );
		}
	}

	@Override
	public ListePerso getSelectedItem()
	{
		return selectedPerso;
	}

}
