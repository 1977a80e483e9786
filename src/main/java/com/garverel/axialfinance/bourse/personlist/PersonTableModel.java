/*
 * One-column table model of personal-list names, filtered like the combo model by day-by-day mode.
 * It registers itself on the bus and reloads on created, deleted and updated events. Editing a
 * cell renames the list in place, saves it locally and broadcasts EVENT_RENAMED, which this model
 * then ignores.
 */
package com.garverel.axialfinance.bourse.personlist;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.ListePersoDao;

import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings ("serial" )
public class PersonTableModel extends AbstractTableModel implements PersonListener
{
	private List<ListePerso>	persons;

	public PersonTableModel()
	{
		// Because the bus holds listeners weakly, the model stays registered only while something
		// else keeps a reference to it.
		PersonChangeBus.getInstance().addListener( this );
		reload();
	}

	private void reload()
	{
		if (PlatformInfo.isDayByDay())
			persons = new ListePersoDao().findAll();
		else
			persons = new ListePersoDao().findByEditable(true);
	}

	@Override
	public void onPersonChanged( ListePerso perso, int eventCode, Object source )
	{
		// A rename made through setValueAt has already changed the shown object, and stock changes
		// leave names as they were, so neither needs a reload.
		if (eventCode == EVENT_RENAMED || eventCode == EVENT_STOCKS_CHANGED)
			return;

		// The bus may call from a background thread (a list created by CreateListDialog): the
		// list is then replaced and the table told on the event thread, where the table reads it.
		if ( !SwingUtilities.isEventDispatchThread() )
		{
			// The same call is re-posted and runs again on the event thread, where the thread
			// check passes.
			SwingUtilities.invokeLater( () -> onPersonChanged( perso, eventCode, source ) );
			return;
		}

		reload();
		fireTableDataChanged();
	}

	public ListePerso getPerson( int rowIndex )
	{
		return persons.get( rowIndex );
	}

	public int indexOf( ListePerso perso )
	{
		int n = persons.size();

		// Matching is by id rather than object identity, so a freshly loaded copy is found. The
		// method returns -1 when the list is absent.
		for (int i = 0; i < n; i++)
			if (persons.get( i ).getId() == perso.getId())
				return i;

		return -1;
	}

	@Override
	public int getRowCount()
	{
		return persons.size();
	}

	@Override
	public int getColumnCount()
	{
		return 1;
	}

	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		return persons.get( rowIndex ).getNom();
	}

	@Override
	public void setValueAt( Object aValue, int rowIndex, int columnIndex )
	{
		ListePerso listePerso = persons.get( rowIndex );

		// An edit that leaves the name unchanged, such as "Tech" to "Tech", triggers no save and
		// no broadcast.
		if ( !Objects.equals( listePerso.getNom(), aValue ) )
		{
			listePerso.setNom( aValue.toString() );
			new ListePersoDao().updateLocal(listePerso);
			PersonChangeBus.getInstance().notifyListeners( listePerso, EVENT_RENAMED, this );
		}
	}

	@Override
	public boolean isCellEditable( int row, int col )
	{
		// Lists that are not editable, which the combo renderer shows in red, cannot be renamed
		// here.
		return row > -1 && persons.get( row ).isEditable();
	}

}
