package com.garverel.broker;

/**
 * Listener for account and portfolio changes, registered weakly with BrokerEventDispatcher, so it
 * needs another strong reference to keep receiving events.
 */
public interface BrokerDispatchListener
{


	/**
	 * Indique que le compte courant a été sélectionné.
	 * @param source
	 * @param account
	 */
	public void onAccountSelected( Object source, BrokerAccount account );

	/**
	 * Indique que le portefeuille a été modifié.
	 * @param source
	 */
	public void onPortfolioUpdated( Object source );

	/**
	 * Indique que le compte a été mis à jour.
	 * @param source
	 * @param account
	 */
	public void onAccountUpdated( Object source, BrokerAccount account );

}
