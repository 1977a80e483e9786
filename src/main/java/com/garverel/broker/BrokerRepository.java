/*
 * Process-wide registry of the active broker, its controller and its account source, plus the
 * listeners that hear about orders, portfolio stocks and connection events. changeBroker resets
 * positions, pending orders and accounts, installs the new broker's controller and refreshes the
 * portfolio, chart and order book windows. openConnection then connects that controller on a
 * background thread. The notify methods fan events out to the listener lists, logging each
 * listener's failure and moving on.
 */
package com.garverel.broker;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.carnet.OrderBookFrame;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.StockChartFrame;
import com.garverel.axialfinance.trading.interactivebrokers.IbBroker;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderCallback;
import com.garverel.broker.portfolio.OrderManager;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.broker.portfolio.Position2;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.PortfolioFrame;
import com.garverel.broker.portfolio.StockListener;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class BrokerRepository
{

	private Broker broker;
	private BrokerController controller;
	private BrokerAccountSource accountSource;
	
	private final List<OrderCallback> orderListeners = new ArrayList<OrderCallback>();
	/**
	 * Both sets are backed by weak-key maps, so a listener that nothing else references disappears
	 * from them; the getters hand out these live sets.
	 */
	private final Set<StockListener> portfolioListeners = Collections.newSetFromMap(new WeakHashMap<StockListener, Boolean>());
	private final Set<BrokerConnectionListener> connectionListeners = Collections.newSetFromMap(new WeakHashMap<BrokerConnectionListener, Boolean>());

	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	// singleton
	private static final BrokerRepository instance = new BrokerRepository();
	
	public static BrokerRepository getInstance()
	{
		return instance;
	}
	
	public Broker getBroker()
	{
		return broker;
	}
	
	public void setBroker( Broker broker )
	{
		this.broker = broker;
	}

	public BrokerController getController()
	{
		return controller;
	}
	
	public BrokerAccountSource getAccountSource()
	{
		return accountSource;
	}

	public void setAccountSource( BrokerAccountSource account )
	{
		this.accountSource = account;
	}

	public void addPortfolioListener( StockListener listener )
	{
		portfolioListeners.add( listener );
	}

	public void addConnectionListener( BrokerConnectionListener connectionListener )
	{
		connectionListeners.add( connectionListener );
	}

	public Set<StockListener> getPortfolioListeners()
	{
		return portfolioListeners;
	}

	public Set<BrokerConnectionListener> getConnectionListeners()
	{
		return connectionListeners;
	}

	public void addOrderListener( OrderCallback orderListener )
	{
		// Inserted at the front, so the most recently added callback is notified first; the list
		// holds callbacks strongly until removeOrderListener is called.
		orderListeners.add( 0, orderListener );
	}
	
	public void removeOrderListener( OrderCallback orderListener )
	{
		orderListeners.remove( orderListener );
	}
	
	public void changeBroker( Broker wrapper )
	{
		// réinstaurer les listeners graphiques
		for( Position2 position : PortfolioController.getInstance().getPositions() )
		{
			PortfolioController.getInstance().addStockToGraphics( position.getStock() );
		}
		// Positions are replaced by an empty list only after every stock has been handed back to
		// the charts in the loop above.
		PortfolioController.getInstance().setPositions( new ArrayList<Position2>() );
		
		// supprimer commandes en attente, comptes
		OrderManager.getInstance().clear();
		if( accountSource != null )
		{
			accountSource.clear();
		}
		
		// The broker is stored even when null; in that case the method returns before touching the
		// controller, which keeps its previous value.
		this.broker = wrapper;
		// si vide, ne rien faire d'autre
		if( wrapper == null )
		{
			logger.warning( "Broker null..." );
			return;
		}
		
		controller = wrapper.getController();
		
		// The portfolio window is created once and kept in the shared context under
		// TradingPortfolio; later switches reuse it, giving it the new broker and then the
		// controller's current portfolio.
		if( !PlatformInfo.isGlobal() )
		{
			// portefeuille
			if( ContexteBourse.get( "TradingPortfolio" ) == null )
			{
				PortfolioFrame page = new PortfolioFrame();
				ContexteBourse.put( "TradingPortfolio", page );
				page.onBrokerChanged( wrapper );
			}
			else
			{
				Portfolio2 pf = PortfolioController.getInstance().getPortfolio();
				((PortfolioFrame)ContexteBourse.get( "TradingPortfolio" )).onBrokerChanged( wrapper );
				((PortfolioFrame)ContexteBourse.get( "TradingPortfolio" )).onPortfolioChanged( pf );
			}
		}

		// refresh les graphiques
		WorkspaceManager ecranView=(WorkspaceManager)ContexteBourse.get( "ecranModel" );
		// With no workspace in the context the method ends here, which also skips the order book,
		// chart readiness and IbBroker flag steps below.
		if( ecranView == null ) return;
		for( int i = 0; i < ecranView.getFramesOfType( FrameType.GRAPHE ).size(); i++ )
		{
			BaseChartPanel gl = (BaseChartPanel)ecranView.getFramesOfType( FrameType.GRAPHE ).get(i);
			gl.redrawLayers();
			gl.getChartArea().repaint();
		}


		// Order book frames are reattached only outside platform mode; in Maestro mode every chart
		// frame is also cast to StockChartFrame and told its display is ready.
		if( !PlatformInfo.isPlatform() )
		{

			List<BaseFrame> carnets = ((WorkspaceManager)ContexteBourse.get( "ecranModel" )).getFramesOfType( FrameType.CARNET_HISTO );
			for( BaseFrame page : carnets)
			{
				((OrderBookFrame)page).onAttach();
			}
			if( PlatformInfo.isMaestro() )
			{
				List<BaseFrame> graphes = ((WorkspaceManager)ContexteBourse.get( "ecranModel" )).getFramesOfType( FrameType.GRAPHE );
				for( int i = 0; i < graphes.size(); i++ )
				{
					StockChartFrame sf = (StockChartFrame)graphes.get(i);
					sf.onDisplayReady();
				}
			}
	
		}
		
	    ContexteBourse.setBrokerIBselected( wrapper instanceof IbBroker );
	}

	/**
	 * Ouverture de la connexion au broker dans thread
	 */
	public void openConnection()
	{
		// Needs a controller, so changeBroker must have installed a non-null broker first. An
		// IOException is shown on the Swing thread as a red balloon on the connect button, if that
		// button is present in the context.
		new Thread( "BrokerOpenConnection" )
		{
			@Override
			public void run()
			{
				try
				{
					BrokerRepository.getInstance().getController().connect();
				}
				catch( final IOException io )
				{
					// afficher le message d'erreur sur le bouton de connexion
					SwingUtilities.invokeLater( () ->
					{
						JButton button = (JButton)ContexteBourse.get( "ButtonConnectBroker" );
						if( button != null )
						{
							BalloonTips.showColoredBalloon( button, io.getMessage(), 3, Color.WHITE,
									Color.RED );
						}

					});

				}
			}
		}.start();
	}


	public void notifyStatus( String msg )
	{
		OrderManager.getInstance().notifyStatus( broker, msg );
	}

	/**
	 * Each listener gets a new BrokerEvent carrying the current broker and the event string; a
	 * string matching none of the constants reaches no one, and a Throwable from one listener is
	 * logged without stopping the loop.
	 */
	public void notifyConnectionEvent( Object source, String event )
	{
		for( BrokerConnectionListener bol : connectionListeners )
		{
			try
			{
				if( BrokerEvent.CLOSE.equals( event ) || BrokerEvent.OPEN.equals( event ) )
				{
					bol.onClose( new BrokerEvent( broker, event ) );
				}
				else if( BrokerEvent.COMPTES.equals( event ) )
				{
					bol.onFailed( new BrokerEvent( broker, event ) );
				}
				else if( BrokerEvent.FAILED.equals( event ) )
				{
					bol.onOpen( new BrokerEvent( broker, event ) );
				}
			}
			catch( Throwable t )
			{
				logger.log( Level.WARNING, "Erreur lors de la notification d'un BrokerConnectionListener", t );
			}
		}
	}

	public void notifyAccountSelected( Object source, String event, BrokerAccount account )
	{
		// The dispatcher is told first, with this repository as source instead of the caller's, so
		// its current account is set before connection listeners run; those get onData only for
		// COMPTE_SELECTED.
		BrokerEventDispatcher.getInstance().notifyAccountSelected( this, account );
		
		for( BrokerConnectionListener bol : connectionListeners )
		{
			try
			{
				if( BrokerEvent.COMPTE_SELECTED.equals( event ) )
				{
					bol.onData( account );
				}
			}
			catch( Throwable t )
			{
				logger.log( Level.WARNING, "Erreur lors de la notification d'un BrokerConnectionListener", t );
			}
		}
	}

	
	/**
	 * Calls order callbacks in list order, newest first, passing the caller's source; each failure
	 * is logged and the loop goes on.
	 */
	public void notifyOrder( Object source, Order2 order )
	{
		for( OrderCallback bol : orderListeners )
		{
			try
			{
				bol.notify( order, source );
			}
			catch( Throwable t )
			{
				logger.log( Level.WARNING, "Erreur lors de la notification d'un BrokerOrderListener", t );
			}
		}
	}

	
	
}
