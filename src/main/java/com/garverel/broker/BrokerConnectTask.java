/*
 * Switches the application to a chosen broker when run. It disconnects any current controller on
 * the calling thread, then on a new thread activates the broker, loads its accounts, announces
 * them and opens the connection. setBroker must be called before run; with no broker set, run only
 * disconnects.
 */
package com.garverel.broker;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrokerConnectTask implements Runnable
{
	private Broker broker;
	private Logger logger = Logger.getLogger( getClass().getName() );

	
	@Override
	public void run()
	{
		if( BrokerRepository.getInstance().getBroker() != null && 
				BrokerRepository.getInstance().getController() != null )
		{
			BrokerRepository.getInstance().getController().disconnect();
		}
		
		if( broker != null )
		{
			new Thread()
			{
				@Override
				public void run()
				{
					// activer le broker choisi
					BrokerRepository.getInstance().changeBroker( broker );
					// A failed load is only logged and skips the accounts notification; the
					// connection is still opened afterwards, using the controller that
					// changeBroker has just installed.
					try
					{
						BrokerRepository.getInstance().getAccountSource().load();
						BrokerRepository.getInstance().notifyConnectionEvent( this, BrokerEvent.COMPTES );
					}
					catch( IOException e )
					{
						logger.log( Level.SEVERE, "Impossible charger les comptes du broker", e );
					}
					BrokerRepository.getInstance().openConnection();
				};
			}.start();
		}
    }

	public void setBroker( Broker broker )
    {
    	this.broker=broker;
    }

}
