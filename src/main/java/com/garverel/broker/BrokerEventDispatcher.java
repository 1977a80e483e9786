/*
 * Process-wide hub that remembers the current account and portfolio and forwards account and
 * portfolio changes to registered listeners. Each notify method first stores its value, then calls
 * every listener while holding the listener map's lock, printing and skipping any exception so
 * that one failing listener does not stop the rest.
 */
package com.garverel.broker;

import com.garverel.broker.portfolio.Portfolio2;

import java.util.Map;
import java.util.WeakHashMap;

public class BrokerEventDispatcher
{

	// singleton
	private static final BrokerEventDispatcher instance = new BrokerEventDispatcher();

	/**
	 * Listeners are weak keys with dummy values: registering does not keep a listener alive, and
	 * one no longer referenced elsewhere drops out without any remove call.
	 */
	private final Map<BrokerDispatchListener, Object> listeners = new WeakHashMap<BrokerDispatchListener, Object>();
	
	private BrokerAccount currentAccount;
	private Portfolio2 currentPortfolio;
	
	private BrokerEventDispatcher()
	{
	}

	public static BrokerEventDispatcher getInstance()
	{
		return instance;
	}

	public void addListener( BrokerDispatchListener blistener )
	{
		synchronized( listeners )
		{
			listeners.put( blistener, new Object() );
		}
	}
	
	/**
	 * Stores both values but tells listeners only through onAccountSelected; the portfolio is just
	 * kept for getCurrentPortfolio.
	 */
	public void notifyAccountAndPortfolio( Object source, BrokerAccount account, Portfolio2 portfolio )
	{
		this.currentAccount = account;
		this.currentPortfolio = portfolio;
		
		synchronized( listeners )
		{
			for( BrokerDispatchListener l : listeners.keySet() )
			{
				try
				{
					l.onAccountSelected( source, account );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void notifyAccountSelected( Object source, BrokerAccount account )
	{
		this.currentAccount = account;

		synchronized( listeners )
		{
			for( BrokerDispatchListener l : listeners.keySet() )
			{
				try
				{
					l.onAccountSelected( source, account );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Listeners receive only the source; they can read the new portfolio from getCurrentPortfolio,
	 * which is set before the loop starts.
	 */
	public void notifyPortfolioUpdated( Object source, Portfolio2 portfolio )
	{
		this.currentPortfolio = portfolio;
		
		synchronized( listeners )
		{
			for( BrokerDispatchListener l : listeners.keySet() )
			{
				try
				{
					l.onPortfolioUpdated( source );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void notifyAccountUpdated( Object source, BrokerAccount account )
	{
		this.currentAccount = account;

		synchronized( listeners )
		{
			for( BrokerDispatchListener l : listeners.keySet() )
			{
				try
				{
					l.onAccountUpdated( source, account );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public BrokerAccount getCurrentAccount()
	{
		return currentAccount;
	}
	
	public Portfolio2 getCurrentPortfolio()
	{
		return currentPortfolio;
	}
	
	
}
