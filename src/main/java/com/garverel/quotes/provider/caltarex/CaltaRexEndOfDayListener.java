/*
 * Collects the daily bars of one historical request into Quote objects and lets the requesting
 * thread block until the request ends. Bars arrive through onResponse and are kept only when the
 * event's turnaround matches the one given at construction. The first matching completion or error
 * releases a single-count latch, and await then returns so the caller can read getQuotes and
 * getErrorMessage.
 */
package com.garverel.quotes.provider.caltarex;

import com.garverel.quotes.Quote;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CaltaRexEndOfDayListener implements HistoricalBarListener
{
	/**
	 * Count of one: whichever matching onComplete or onError fires first releases await, and later
	 * count-downs change nothing.
	 */
	private final CountDownLatch latch = new CountDownLatch( 1 );
	private Stock stock;
	private final List<Quote> quotes = new ArrayList<Quote>();
	private String errorMessage;
	private long turnaround;
	private int timeout = 30;

	public CaltaRexEndOfDayListener( Stock stock, long turnaround )
	{
		super();
		this.stock = stock;
		this.turnaround = turnaround;
	}
	
	public void await() throws InterruptedException
	{
		// Returns normally on timeout too, leaving a message the provider treats as a failure;
		// quotes added before a count-down are visible once await returns, by the latch's memory
		// guarantees.
		if ( ! latch.await(timeout, TimeUnit.SECONDS) )
			errorMessage = "Pas de réponse après " + timeout + " secondes";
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
	public void onResponse( HistoricalBarEvent event )
	{
		// Events of other requests carry another turnaround and are skipped, so their bars are not
		// mixed into this list.
		if (event.getTurnAround().longValue() == turnaround) {
			for (HistoricalBar bar : event.getHistoricalBarList()) {
				Quote quote = new Quote();
				quote.setStock( stock );
				quote.setDate( bar.getDate() );
				quote.setOpen( bar.getOpen() );
				quote.setHigh( bar.getHigh() );
				quote.setLow( bar.getLow() );
				// Futures and options use the settlement price when available; others fall back to it only without a close
				if ( (bar.getClose().doubleValue() == 0.0 || stock.isType(new SegmentType[]{SegmentType.FUT, SegmentType.OPT})) && bar.getSettlementPrice() != null && bar.getSettlementPrice().doubleValue() != 0.0 )
					quote.setClose( bar.getSettlementPrice() );
				else
					quote.setClose( bar.getClose() );
				quote.setVolume( bar.getVolume().longValue() );
				// When open, high and low are all zero, they take the chosen close: a stock bar
				// with open, high, low and close 0 and a settlement of 50 ends as 50 for all four.
				if (quote.getOpen() == 0.0 && quote.getHigh() == 0.0 && quote.getLow() == 0.0) {
					quote.setOpen( quote.getClose() );
					quote.setHigh( quote.getClose() );
					quote.setLow( quote.getClose() );
				}
				quotes.add( quote );
			}
		}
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
