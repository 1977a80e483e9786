/*
 * Immutable record of one subscribe or unsubscribe request for a stock and topic, with a readable
 * form for logs.
 */
package com.garverel.streaming;

import com.garverel.stocksmanager.model.Stock;

/**
 * This represents an action matching to a subscribing or unsubscribing call (or 'internal' subscribing)
 */
public class StreamingAction {
	
	private final Stock stock;
	
	private final String topic;
	
	/**
	 * True for a subscribe request, false for an unsubscribe; toString prints the matching word.
	 */
	private final boolean subscribe;
	
	public StreamingAction(Stock stock, String topic, boolean subscribe) {
		super();
		this.stock = stock;
		this.topic = topic;
		this.subscribe = subscribe;
	}

	public Stock getStock() {
		return stock;
	}

	public String getTopic() {
		return topic;
	}

	public boolean isSubscribe() {
		return subscribe;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[");
		// Reads the stock's name and id, so a null stock makes toString throw a
		// NullPointerException.
		builder.append("StreamingAction").append(" stock='").append(stock.getName()).append("' (").append(stock.getId()).append(')');
		builder.append(" topic=").append(topic).append(" action=").append(subscribe ? "subscribe" : "unsubscribe");
		builder.append("]");
		return builder.toString();
	}

}
