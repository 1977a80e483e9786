/*
 * Turns the trade ticks of one tick-history request into Trade objects for the thread waiting on
 * it. onTickRecordResponse keeps records of its own turnaround whose value is a TradeTickRecord,
 * pairing the record's time with the trade's price and volume, while bar and CID responses are
 * ignored. The first matching completion or error releases a single-count latch that await waits
 * on for up to 30 seconds.
 */
package com.garverel.quotes.provider.caltarex;

import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.TradeTickRecord;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CaltaRexTradeListener implements HistoricalTickListener
{
	/**
	 * One count: the first matching onComplete or onError releases await.
	 */
	private final CountDownLatch latch = new CountDownLatch( 1 );
	private Stock stock;
	private final List<Trade> trades = new ArrayList<Trade>();
	private String errorMessage;
	/**
	 * Request id compared with each event's turnaround.
	 */
	private long turnaround;

	CaltaRexTradeListener( Stock stock, long turnaround )
	{
		super();
		this.stock = stock;
		this.turnaround = turnaround;
	}

	public void await() throws InterruptedException
	{
		// On timeout this still returns, so the caller must check getErrorMessage; trades gathered
		// so far remain in the list.
		if ( ! latch.await(30, TimeUnit.SECONDS) )
			errorMessage = "Pas de réponse après 30 secondes";
	}

	public List<Trade> getTrades()
	{
		return trades;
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
	}

	@Override
	public void onTickRecordResponse( HistoricalTickEvent<HistoricalTickRecord> event )
	{
		if (event.getTurnAround().longValue() == turnaround) {
			for (HistoricalTickRecord record : event.getHistoricalTickList()) {
				// Other tick kinds in the same response are skipped, so a response holding only
				// non-trade records adds nothing.
				if (record.getValue() instanceof TradeTickRecord) {
					TradeTickRecord trade = (TradeTickRecord) record.getValue();
					trades.add( new Trade(stock, record.getTime(), trade.getPrice().doubleValue(), trade.getVolume()) );
				}
			}
		}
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
