/*
 * Process-wide singleton that relays personal-list changes to registered PersonListener objects.
 * Listeners are kept as WeakHashMap keys, so a listener the bus alone references can be
 * garbage-collected and drop out without removeListener. Adding, removing and notifying all lock
 * the same map, and notification runs on the caller's thread.
 */
package com.garverel.axialfinance.bourse.personlist;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.stocksmanager.model.Stock;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * Le {@link PersonChangeBus} est le bus principal pour toutes les modifications de la {@link ListePerso}.
 */
public class PersonChangeBus
{
	private static final PersonChangeBus	INSTANCE	= new PersonChangeBus();

	/**
	 * The values are unused placeholders, so the map serves as a weak set.
	 */
	private final Map<PersonListener,Object>	listeners	= new WeakHashMap<>();

	@Getter
	@Setter
	private List<Stock> stocks;

	private PersonChangeBus()
	{}

	public static PersonChangeBus getInstance()
	{
		return INSTANCE;
	}

	public void addListener( PersonListener listener )
	{
		synchronized (listeners)
		{
			listeners.put( listener, new Object() );
		}
	}

	public void removeListener( PersonListener listener )
	{
		synchronized (listeners)
		{
			listeners.remove( listener );
		}
	}

	public void notifyListeners( ListePerso perso, int eventCode, Object source )
	{
		synchronized (listeners)
		{
			// A listener must not call addListener or removeListener from inside onPersonChanged,
			// because the key set is being iterated under this lock.
			for (PersonListener listener : listeners.keySet())
			{
				try
				{
					listener.onPersonChanged( perso, eventCode, source );
				}
				catch ( Exception e )
				{
					// A failing listener is printed and skipped, and the rest are still notified.
					e.printStackTrace();
				}
			}
		}
	}

}
