/*
 * Serves each download by sending one request to a connected manager and blocking until the
 * matching listener reports completion, error or timeout. Two managers, one for daily bars and one
 * for intraday ticks, are created lazily, each guarded by its own lock, and rebuilt when their
 * connection state no longer counts as open. Every request takes a fresh id from a shared counter,
 * which its listener compares against event turnarounds. Daily results are wrapped in a time-zone
 * shifting iterator, while intraday results are returned as collected. disconnect or close drops
 * both managers so the next call reconnects.
 */
package com.garverel.quotes.provider.caltarex;

import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.caltarex.CaltaRexCompositeConnectionListener;
import com.garverel.caltarex.CaltaRexConnectionListener;
import com.garverel.caltarex.CaltaRexLoggingConnectionListener;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.caltarex.CaltarexConnectionSettings;
import com.garverel.quotes.Quote;
import com.garverel.quotes.QuoteType;
import com.garverel.quotes.iterator.CollectionQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.TimeZoneShiftQuoteIterator;
import com.garverel.quotes.provider.ConcurrentQuoteProvider;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.history.DefaultHistoricalBarRequest;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.requestoption.DbcContinuousChartRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcFormtRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcForwardRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcOutSessionRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcSplitRequestOption;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalTickRequest;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.managers.TickHistoryManager;
import com.caltarex.jstandard.managers.dbc.DbcCodes;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads daily and intraday quotes from caltaRex, keeping one connected manager per quote type
 * and reconnecting it when it is no longer open.
 */
public class CaltaRexQuoteProvider implements ConcurrentQuoteProvider, Closeable
{
	private String username;
	private String password;
	private String host = "cm*.caltarex.com";
	private HistoryManager managerEndOfDay;
	private TickHistoryManager managerIntraday;
	private final Object lockEndOfDay = new Object();
	private final Object lockIntraday = new Object();
	/**
	 * Shared by both request kinds; incrementAndGet makes the first request id 2 and gives each
	 * later request a distinct one.
	 */
	private AtomicLong turnaround = new AtomicLong( 1 );

	public CaltaRexQuoteProvider( String username, String password )
	{
		super();
		this.username = username;
		this.password = password;
	}

	@Override
	public int getConcurrencyLevel() 
	{
		return 8;
	}

	/**
	 * Joins the names with |, so setHost("a", "b") gives a|b, and null or no names leave an empty
	 * host. Only managers connected afterwards see it, since initResourceManager reads the host
	 * when it builds the settings.
	 */
	public void setHost( String... hostnames )
	{
		StringBuilder sb = new StringBuilder();
		if (hostnames != null && hostnames.length > 0) {
			for (int i=0; i < hostnames.length; i++) {
				if (i > 0)
					sb.append( "|" );
				sb.append( hostnames[i] );
			}
		}
		this.host = sb.toString();
	}

	/**
	 * Overridable factory step; callers cast the result to HistoryManager for EOD and to
	 * TickHistoryManager for INTRADAY, so an override must keep that pairing.
	 */
	protected ResourceManager createManager( QuoteType quoteType ) throws ResourceManagerException
	{
		ResourceManagerFactory factory = CaltaRexAPI.getResourceManagerFactory();
		if (quoteType.equals( QuoteType.EOD ))
			return factory.createHistoryManager();
		else
			return factory.createTickHistoryManager();
	}

	private ResourceManager initResourceManager( QuoteType quoteType ) throws IOException
	{	
		ConnectionSettings settings = new ConnectionSettings( host, username, password );
		CaltarexConnectionSettings.initProxyInfo( settings );

		// Waits for the connection outcome; a composite registers it beside a logging listener so
		// both receive the same connection events.
		CaltaRexConnectionListener connectionListener = new CaltaRexConnectionListener( 60 );
		ResourceManager manager;
		try {
			manager = createManager( quoteType );
			manager.connect( settings, new CaltaRexCompositeConnectionListener( new ConnectionListener[] {
					new CaltaRexLoggingConnectionListener( "manager-" + quoteType.name().toLowerCase(), manager ),
					connectionListener
				}));
			connectionListener.await();
		}
		catch (Exception e) {
			throw new IOException( "Echec de connexion au serveur caltaRex " + host + " pour le téléchargement des cours " + quoteType.name().toLowerCase(), e );
		}

		// A reported connection error becomes an IOException carrying the looked-up name of its
		// code.
		if (connectionListener.getConnectionException() != null) {
			ConnectionException ce = connectionListener.getConnectionException();
			throw new IOException( "Echec de connexion au serveur caltaRex " + host + " (" + quoteType.name().toLowerCase() + ") : " + DbcCodes.DBCAPI_ERROR.UNKNOWN.find(ce.getCode()), ce );
		}
		// No error and not connected means the wait ended without a result; the manager is
		// disconnected before the timeout IOException, and a failure to disconnect is only
		// printed.
		if (! connectionListener.isConnected()) {
			try {
				manager.disconnect();
			}
			catch (ResourceManagerException e) {
				e.printStackTrace();
			}
			throw new IOException( "Echec de connexion au serveur caltaRex " + host + " (" + quoteType.name().toLowerCase() + ") : timeout" );
		}

		return manager;
	}

	private boolean isManagerOpen( ResourceManager manager )
	{
		ResourceStatus status = manager.getStatus();
		if (status == null)
			return false;
		String state = status.getConnectionState();
		// DISCONNECTED also ends with CONNECTED and must be excluded, while TRYCONNECT and
		// WAITRETRY count as open, so a manager still retrying is reused rather than rebuilt.
		return (state.endsWith( "CONNECTED" ) && ! state.endsWith( "DISCONNECTED" )) || state.endsWith( "TRYCONNECT" ) || state.endsWith( "WAITRETRY" );
	}

	@Override
	public QuoteIterator getEndOfDayQuotes( Stock stock, Date debut, Date fin ) throws IOException
	{
		// The lock covers only the check and replacement; the request itself runs outside it, so
		// concurrent downloads share one manager.
		synchronized (lockEndOfDay) {
			if (managerEndOfDay == null || ! isManagerOpen(managerEndOfDay))
				managerEndOfDay = (HistoryManager) initResourceManager( QuoteType.EOD );
		}
		// Daily quotes pass through a TimeZoneShiftQuoteIterator built with UTC and the default
		// zone; intraday quotes get no such wrapper.
		return new TimeZoneShiftQuoteIterator(
				new CollectionQuoteIterator( getEndOfDayQuotes(managerEndOfDay, stock, debut, fin) ),
				TimeZone.getTimeZone("UTC"), TimeZone.getDefault()
		);
	}

	private List<Quote> getEndOfDayQuotes( HistoryManager manager, Stock stock, Date debut, Date fin ) throws IOException
	{
		String symbol = getSymbol( stock, QuoteType.EOD );
		// A missing symbol raises IllegalArgumentException, not IOException, before any request is
		// sent.
		if (symbol == null || symbol.trim().length() == 0)
			throw new IllegalArgumentException( "La valeur '" + stock.getName() + "' n'a pas d'identifiant caltaRex" );

		HistoricalBarRequest request = new DefaultHistoricalBarRequest( turnaround.incrementAndGet() );
		request.setBeginDate( debut );
		request.setEndDate( fin );
		request.addOption( new DbcForwardRequestOption(true) );
		if ( symbol.contains("%") || symbol.contains("!") )
			request.addOption( new DbcContinuousChartRequestOption( true ) );

		CaltaRexEndOfDayListener listener = new CaltaRexEndOfDayListener( stock, request.getTurnAround() );
		manager.request( symbol, listener, request );
		try {
			listener.await();
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag before turning the interruption into an IOException, so
			// callers up the stack still see it.
			Thread.currentThread().interrupt();
			throw new IOException( "Téléchargement des cours journaliers de '" + stock.getName() + "' interrompu", e );
		}
		// An error whose text contains the no-data token is not a failure: the quotes collected so
		// far, possibly an empty list, are returned.
		if (listener.getErrorMessage() != null && ! listener.getErrorMessage().contains("RESPONSE_ERROR_NO_DATA"))
			throw new IOException( "Echec du téléchargement des cours journaliers de '" + stock.getName() + "' : " + listener.getErrorMessage() );

		return listener.getQuotes();
	}

	@Override
	public QuoteIterator getIntradayQuotes( Stock stock, Date debut, Date fin ) throws IOException
	{
		synchronized (lockIntraday) {
			if (managerIntraday == null || ! isManagerOpen(managerIntraday))
				managerIntraday = (TickHistoryManager) initResourceManager( QuoteType.INTRADAY );
		}
		return new CollectionQuoteIterator( getIntradayQuotes(managerIntraday, stock, debut, fin) );
	}

	private List<Quote> getIntradayQuotes( TickHistoryManager manager, Stock stock, Date debut, Date fin ) throws IOException
	{
		String symbol = getSymbol( stock, QuoteType.INTRADAY );
		if (symbol == null || symbol.trim().length() == 0)
			throw new IllegalArgumentException( "La valeur '" + stock.getName() + "' n'a pas d'identifiant caltaRex" );

		HistoricalTickRequest request = new IntradayHistoricalTickRequest( turnaround.incrementAndGet(), 1 );
		request.setBeginDate( debut );
		// Extends the end by 86,400,000 ms, one day: a fin of midnight on the 10th asks up to
		// midnight on the 11th, covering all of the 10th. The product stays within int range.
		request.setEndDate( new Date(fin.getTime() + 24 * 3600 * 1000) );
		request.addOption( new DbcFormtRequestOption(false) );
		request.addOption( new DbcForwardRequestOption(true) );
		request.addOption( new DbcOutSessionRequestOption(false) );
		request.addOption( new DbcSplitRequestOption(true) );

		CaltaRexIntradayListener listener = new CaltaRexIntradayListener( stock, request.getTurnAround() );
		manager.request( symbol, listener, request );
		try {
			listener.await();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException( "Téléchargement des cours intradays de '" + stock.getName() + "' interrompu", e );
		}
		if (listener.getErrorMessage() != null && ! listener.getErrorMessage().contains("RESPONSE_ERROR_NO_DATA"))
			throw new IOException( "Echec du téléchargement des cours intradays de '" + stock.getName() + "' : " + listener.getErrorMessage() );

		return listener.getQuotes();
	}

	private String getSymbol( Stock stock, QuoteType quoteType )
	{
		// When CaltaRexSymbols has no symbol, the stock's "ES" identifier is used; a null or blank
		// result makes the callers throw.
		String symbol = CaltaRexSymbols.getSymbol( stock, stock.isType(new SegmentType[]{SegmentType.FUT}), quoteType == QuoteType.EOD );
		if (symbol == null)
			symbol = stock.getId( "ES" );
		return symbol;
	}

	/**
	 * Each manager is disconnected under its own lock and cleared so the next request reconnects;
	 * if disconnect throws, the exception is printed and the field stays set, replaced later only
	 * when isManagerOpen reports it closed.
	 */
	public void disconnect()
	{
		synchronized (lockEndOfDay) {
			try {
				if (managerEndOfDay != null) {
					managerEndOfDay.disconnect();
					managerEndOfDay = null;
				}
			}
			catch (ResourceManagerException e) {
				e.printStackTrace();
			}
		}
		synchronized (lockIntraday) {
			try {
				if (managerIntraday != null) {
					managerIntraday.disconnect();
					managerIntraday = null;
				}
			}
			catch (ResourceManagerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void close() throws IOException
	{
		disconnect();
	}
}
