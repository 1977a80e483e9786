/*
 * Carries one value pushed by the streaming for a stock under an internal topic name. It offers
 * checks against the topic groups declared in Topic, and typed readers that convert the raw value
 * to double, int, long, Date or Trade.
 */
package com.garverel.streaming;

import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;

import java.io.Serializable;
import java.util.Date;

public class StreamingEvent implements Serializable {

	private Stock stock;
	
	private String topic;
	
	private Object value;

	/**
	 * recap associated with the event, if assigned
	 */
	private Recap recap;
	
	public StreamingEvent(Stock stock, String topic, Object value) {
		this.stock = stock;
		this.topic = topic;
		this.value = value;
	}

	public Stock getStock() {
		return stock;
	}
	
	public Recap getRecap() {
		return recap;
	}
	
	/**
	 * Package-private, so only code in this package can attach the recap; getRecap returns null
	 * until then.
	 */
	void setRecap(Recap recap) {
		this.recap = recap;
	}
	
	public String getTopic() {
		return topic;
	}
	
	/**
	 * A null argument yields false instead of being compared.
	 */
	public boolean isTopic(String topic) {
		return topic != null && topic.equals(this.topic);
	}
	
	public boolean isTopic(String... topics) {
		for (String topic : topics) {
			if (this.topic.equals(topic)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isTopicTabDyn() {
		return isTopic(Topic.TOPICS_TABDYN);
	}
	
	public boolean isTopicRecap() {
		return isTopic(Topic.TOPICS_RECAP);
	}
	
	/**
	 * Matches names such as A3Price or B12Volume: A or B, then digits, then Orders, Price or
	 * Volume.
	 */
	public boolean isTopicTypeCarnet() {
		return Topic.PATTERN_ORDERBOOK.matcher(topic).matches();
	}

	public Object getValue() {
		return value;
	}
	
	public double getDoubleValue() {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		} else if (value != null) {
			// Any other non-null value is cast to String, so a non-String type throws
			// ClassCastException.
			return Double.parseDouble((String) value);
		}
		return Double.NaN;
	}
	
	public int getIntValue() {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		} else if (value != null) {
			return Integer.parseInt((String) value);
		}
		return 0;
	}
	
	public long getLongValue() {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value != null) {
			// Parsed as a double and then truncated, so "12.9" gives 12.
			return (long) Double.parseDouble((String) value);
		}
		return 0;
	}
	
	public Date getDateValue() {
		if (value instanceof Date) {
			return (Date) value;
		} else if (value instanceof Number) {
			// Numbers are read as epoch milliseconds; a String goes through getLongValue, so
			// "1000" gives one second after the epoch.
			return new Date(((Number) value).longValue());
		} else if (value != null) {
			return new Date(getLongValue());
		}
		return null;
	}
	
	public Trade getTrade() {
		return (Trade) value;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[");
		builder.append("StreamingEvent");
		builder.append(" stockId=").append(stock.getId());
		builder.append(" topic=").append(topic);
		builder.append(" value=").append(value);
		builder.append("]");
		return builder.toString();
	}

}
