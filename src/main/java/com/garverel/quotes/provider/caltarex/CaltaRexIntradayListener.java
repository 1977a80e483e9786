/*
 * Collects the intraday bars of one tick-history request into Quote objects for the thread that
 * waits on it. Only onIntradayResponse gathers data, copying each bar's prices and volume as
 * given, while tick and CID record responses are ignored. A single-count latch is released by the
 * first completion or error whose turnaround matches the request's, and await waits on it for up
 * to 30 seconds.
 */
package com.garverel.quotes.provider.caltarex;

import com.garverel.quotes.Quote;
import com.garverel.stocksmanager.model.Stock;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CaltaRexIntradayListener implements HistoricalTickListener
{
	private final CountDownLatch latch = new CountDownLatch( 1 );
	private Stock stock;
	private final List<Quote> quotes = new ArrayList<Quote>();
	private String errorMessage;
	/**
	 * Request id matched against each event's turnaround.
	 */
	private long turnaround;

	CaltaRexIntradayListener( Stock stock, long turnaround )
	{
		super();
		this.stock = stock;
		this.turnaround = turnaround;
	}

	public void await() throws InterruptedException
	{
		// On timeout await still returns normally; the message it leaves makes
		// CaltaRexQuoteProvider throw.
		if ( ! latch.await(30, TimeUnit.SECONDS) )
			errorMessage = "Pas de réponse après 30 secondes";
	}

	public List<Quote> getQuotes()
	{
		return quotes;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public void onRequested( SymbolEvent event )
	{
	}

	@Override
	public void onRequested( StatusEvent event )
	{
	}

	@Override
	public void onIntradayResponse( HistoricalTickEvent<HistoricalBar> event )
	{
		// Unlike the daily listener, no settlement or zero-price substitution is applied: a bar
		// with close 0 yields a quote with close 0.
		if (event.getTurnAround().longValue() == turnaround) {
			for (HistoricalBar bar : event.getHistoricalTickList()) {
				Quote quote = new Quote();
				quote.setStock( stock );
				quote.setDate( bar.getDate() );
				quote.setOpen( bar.getOpen() );
				quote.setHigh( bar.getHigh() );
				quote.setLow( bar.getLow() );
				quote.setClose( bar.getClose() );
				quote.setVolume( bar.getVolume().longValue() );
				quotes.add( quote );
			}
		}
	}

	@Override
	public void onTickRecordResponse( HistoricalTickEvent<HistoricalTickRecord> event )
	{
	}

	@Override
	public void onTickRecordCIDResponse( HistoricalTickEvent<HistoricalTickRecordCID> event )
	{
	}

	@Override
	public void onComplete( SymbolEvent event )
	{
		if (event.getTurnAround().longValue() == turnaround)
			latch.countDown();
	}

	@Override
	public void onComplete( StatusEvent event )
	{
		if (event.getTurnAround().longValue() == turnaround)
			latch.countDown();
	}

	@Override
	public void onError( StatusEvent event )
	{
		// An error ends the wait like a completion; the provider ignores it only when the message
		// contains its no-data token.
		if (event.getTurnAround().longValue() == turnaround) {
			errorMessage = event.getStatusType() + " - " + event.getStatusString();
			latch.countDown();
		}
	}

	@Override
	public void onError( SymbolEvent event )
	{
		if (event.getTurnAround().longValue() == turnaround) {
			errorMessage = "[" + event.getSymbol() + "] " + event.getStatusType() + ": " + event.getStatusString();
			latch.countDown();
		}
	}
}
