/*
 * Callback for personal-list changes sent through PersonChangeBus. The int code tells which kind
 * of change happened.
 */
package com.garverel.axialfinance.bourse.personlist;

import com.garverel.axialfinance.actionsmarches.ListePerso;

public interface PersonListener
{
	/** Code d'échange indiquant la création d'une nouvelle liste perso */
	public static final int	EVENT_CREATED	= 1;
	public static final int	EVENT_DELETED	= 2;
	public static final int	EVENT_STOCKS_CHANGED	= 3;
	public static final int	EVENT_UPDATED	= 4;
	public static final int	EVENT_RENAMED	= 5;

	/**
	 * source is the object that caused the change, for example the creation dialog for
	 * EVENT_CREATED or the table model for EVENT_RENAMED.
	 */
	public void onPersonChanged( ListePerso perso, int eventCode, Object source );

}
