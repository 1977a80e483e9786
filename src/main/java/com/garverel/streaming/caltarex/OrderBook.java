/*
 * Keeps the ask and bid price levels of one order book from market depth events, and publishes
 * price, volume and order-count topics to every given stock for up to 50 levels per side. Asks
 * sort ascending and bids descending, so iteration runs from the best price outward. When a
 * reference ask or bid price is set, level 0 starts at that price, inclusive. refresh walks both
 * sides and compares each level's record with the one published last, by reference, and notifies
 * only the levels that changed. Emptied levels are published as zeros.
 */
package com.garverel.streaming.caltarex;

import com.garverel.stocksmanager.model.Stock;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth.Record;
import com.caltarex.jstandard.event.MarketDepthEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

// Classe permettant de calculer la profondeur de book (position d'un prix dans le livre d'ordres)
class OrderBook {
	private final CaltaRexStreaming streaming;
	/**
	 * Keyed by price, so a later record at the same price replaces the earlier one.
	 */
	private final TreeMap<Double, Record> asks = new TreeMap<>();
	private final TreeMap<Double, Record> bids = new TreeMap<>(Collections.reverseOrder());
	/**
	 * Last record published per level; compared by reference, so a replacing record at the same
	 * price is republished even when its values are equal.
	 */
	private final Record[] asksByLevel = new Record[DEPTH_LIMIT];
	private final Record[] bidsByLevel = new Record[DEPTH_LIMIT];
	/**
	 * NaN means no reference price, and depth then counts from the best level.
	 */
	private double askPrice = Double.NaN;
	private double bidPrice = Double.NaN;
	
	private final static int DEPTH_LIMIT = 50;
	private final static int TYPE_ASK = 0;
	private final static int TYPE_BID = 1;
	/**
	 * Indexed [type][level], where level 0 gets the "1" names, e.g. TOPICS_PRICE[TYPE_BID][0] is
	 * "B1Price"; filled once by the static block.
	 */
	private static final String[][] TOPICS_ORDERS = new String[2][DEPTH_LIMIT];
	private static final String[][] TOPICS_PRICE = new String[2][DEPTH_LIMIT];
	private static final String[][] TOPICS_VOLUME = new String[2][DEPTH_LIMIT];
	
	static {
		for (int i = 0; i < DEPTH_LIMIT; i++) {
			TOPICS_ORDERS[TYPE_ASK][i] = "A" + (i + 1) + "Orders";
			TOPICS_ORDERS[TYPE_BID][i] = "B" + (i + 1) + "Orders";
			TOPICS_PRICE[TYPE_ASK][i] = "A" + (i + 1) + "Price";
			TOPICS_PRICE[TYPE_BID][i] = "B" + (i + 1) + "Price";
			TOPICS_VOLUME[TYPE_ASK][i] = "A" + (i + 1) + "Volume";
			TOPICS_VOLUME[TYPE_BID][i] = "B" + (i + 1) + "Volume";
		}
	}
	
	public OrderBook(CaltaRexStreaming streaming) {
		this.streaming = streaming;
	}

	public void setAskPrice(Collection<Stock> stocks, double askPrice) {
		// The same price again skips refresh, but NaN always refreshes because NaN != NaN is true.
		boolean refresh = this.askPrice != askPrice;
		this.askPrice = askPrice;
		if (refresh)
			refresh(stocks);
	}

	public void setBidPrice(Collection<Stock> stocks, double bidPrice) {
		boolean refresh = this.bidPrice != bidPrice;
		this.bidPrice = bidPrice;
		if (refresh)
			refresh(stocks);
	}


	public boolean isEmpty() {
		return asks.isEmpty() && bids.isEmpty();
	}

	public synchronized void update(Collection<Stock> stocks, MarketDepthEvent event) {
		boolean fullRefresh = false;
		boolean refreshAsks = false;
		boolean refreshBids = false;
		for (MarketDepth depth : event.getMarketDepthList()) {
			// The side follows whether an ask record is present; otherwise the entry's bid record
			// is used.
			boolean ask = depth.getAsk() != null;
			Record record = depth.getAsk() != null ? depth.getAsk() : depth.getBid();
			// Entries priced exactly 0 are ignored for every operation.
			if (record.getValue() != null && record.getValue().equals(0d))
				continue;
			switch (depth.getOperation()) {
			case ADD:
				(ask ? asks : bids).put(record.getValue(), record);
				fullRefresh = true;
				break;
			case DELETE:
				(ask ? asks : bids).remove(record.getValue());
				fullRefresh = true;
				break;
			case UPDATE:
				// UPDATE acts like ADD: it inserts or replaces at that price, and both branches
				// below request a refresh.
				Record previousRecord = (ask ? asks : bids).put(record.getValue(), record);
								
				if (previousRecord != null)
					fullRefresh = true;
				else
					fullRefresh = true;
				break;
				// CLOSE forces a refresh but clears neither map, then falls into default.
				case CLOSE:
					fullRefresh = true;
				default: break;
			}
		}
		// At most one refresh per event, however many entries it holds.
		if (fullRefresh)
			refresh(stocks);
	}
	
	private synchronized void refresh(Collection<Stock> stocks) {
		refreshAsks(stocks);
		refreshBids(stocks);
	}
	
	private void refreshAsks(Collection<Stock> stocks) {
		Iterator<Record> iterator;
		if (Double.isNaN(askPrice)) {
			// No known ask price: start from the first ask level
			iterator = asks.values().iterator();
		} else {
			// Inclusive tail: with asks 10.0, 10.1, 10.2 and askPrice 10.1, level 0 is 10.1, level
			// 1 is 10.2 and levels 2 to 49 are null; for bids the reversed order keeps prices at
			// or below bidPrice.
			iterator = asks.tailMap(askPrice, true).values().iterator();
		}
		for (int i = 0; i < DEPTH_LIMIT; i++) {
			// Once the iterator runs out, the remaining levels become null, so levels that held a
			// record are cleared with zeros.
			Record currentAsk = iterator.hasNext() ? iterator.next() : null;
			if (currentAsk != asksByLevel[i])
				notify(stocks, i, TYPE_ASK, currentAsk);
			asksByLevel[i] = currentAsk;
		}
	}
	
	private void refreshBids(Collection<Stock> stocks) {
		Iterator<Record> iterator;
		if (Double.isNaN(bidPrice)) {
			// No known bid price: start from the first bid level
			iterator = bids.values().iterator();
		} else {
			iterator = bids.tailMap(bidPrice, true).values().iterator();
		}
		for (int i = 0; i < DEPTH_LIMIT; i++) {
			Record currentBid = iterator.hasNext() ? iterator.next() : null;
			if (currentBid != bidsByLevel[i])
				notify(stocks, i, TYPE_BID, currentBid);
			bidsByLevel[i] = currentBid;
		}
	}
	
	private void notify(Collection<Stock> stocks, int level, int type, Record record) {
		// Every change goes to each stock; with an empty collection the level arrays still
		// advance, so a later call will not republish those levels.
		for (Stock stock : stocks) {
			if (record != null) {
				streaming.notifyListeners(stock, TOPICS_PRICE[type][level], record.getValue());
				streaming.notifyListeners(stock, TOPICS_VOLUME[type][level], record.getSize());
				// The order count is always published as 0.
				streaming.notifyListeners(stock, TOPICS_ORDERS[type][level], 0);
			} else {
				streaming.notifyListeners(stock, TOPICS_PRICE[type][level], 0);
				streaming.notifyListeners(stock, TOPICS_VOLUME[type][level], 0);
				streaming.notifyListeners(stock, TOPICS_ORDERS[type][level], 0);
			}
		}
	}

}
