package com.garverel.streaming;

import java.util.regex.Pattern;

/**
 * The application internal topic. Use to retrieve information (like for {@link StreamingEvent})
 * 
 */
public interface Topic {

	// BOTH
	
	String LAST_TICK = "LastTick!";
	
	// CARNET
	String ORDERBOOK = "OrderBook";
	/**
	 * Group 1 is the side, group 2 the depth and group 3 the field.
	 */
	Pattern PATTERN_ORDERBOOK = Pattern.compile("([AB])(\\d+)(Orders|Price|Volume)");
	
	// TABDYN
	String CUMUL_VOLUME = "CumulativeVolume";
	/**
	 * The topic strings below are internal names; TopicMapping turns them into feed names.
	 */
	String LAST_PRICE = "LastPrice";
	String LAST_VOLUME = "LastVolume";
	String LAST_TIME = "LastTime";
	String BID_PRICE = "BidPrice";
	String BID_VOLUME = "BidVolume";
	String BID_TIME = "BidTime";
	String ASK_PRICE = "AskPrice";
	String ASK_VOLUME = "AskVolume";
	String ASK_TIME = "AskTime";
	String HIGH_PRICE = "HighPrice";
	String LOW_PRICE = "LowPrice";
	String OPEN_PRICE = "OpenPrice";
	String PREOPEN_TRADE = "PreOpenTrade";
	String PREVIOUS_CLOSE = "PreviousClosePrice";
	String PREVIOUS_VOLUME = "PreviousVolume";
	String PREVIOUS_CLOSE_TIME = "PreviousCloseTime";
	// TODO add Trade (with all associated fields)
	String OPEN_INTEREST = "OpenInterest";
	String SETTLEMENT_PRICE = "Settlement";
	String MINUTES_DELAYED = "MinutesDelayed";
	String EXPIRATION_DATE = "ExpirationDate";
	String TODAY_MONEY = "TodayMoney";
	
	// subscribing set for charts
	String[] TOPICS_GRAPH = {
			LAST_TIME, LAST_TICK, HIGH_PRICE, LOW_PRICE, OPEN_PRICE, PREVIOUS_CLOSE,
			PREVIOUS_CLOSE_TIME, CUMUL_VOLUME, BID_PRICE, ASK_PRICE
	};
	
	// all trade based topics
	String[] TOPICS_TABDYN = {
			LAST_TIME, LAST_TICK, LAST_PRICE, LAST_VOLUME, BID_TIME, BID_VOLUME, BID_PRICE,
			ASK_TIME, ASK_VOLUME, ASK_PRICE, SETTLEMENT_PRICE, PREOPEN_TRADE, OPEN_INTEREST,
			HIGH_PRICE, LOW_PRICE, OPEN_PRICE, CUMUL_VOLUME, PREVIOUS_CLOSE, PREVIOUS_VOLUME,
			PREVIOUS_CLOSE_TIME
	};
	
	// all topics used to create a carnet
	String[] TOPICS_CARNET = {
			LAST_TIME, LAST_TICK, ORDERBOOK, BID_VOLUME, BID_PRICE, ASK_VOLUME, ASK_PRICE
	};
	
	// set of topics reused from memorized data when several stocks share the same id
	String[] TOPICS_RECAP = {
			LAST_TIME, LAST_PRICE, LAST_VOLUME, HIGH_PRICE, LOW_PRICE, OPEN_PRICE,
			CUMUL_VOLUME, PREVIOUS_CLOSE, PREVIOUS_VOLUME, PREVIOUS_CLOSE_TIME,
			SETTLEMENT_PRICE, OPEN_INTEREST, TODAY_MONEY
	};
	
	/**
	 * Bid and ask fields only, without trade or daily values.
	 */
	String[] TOPICS_QUOTES = {
			BID_TIME, BID_VOLUME, BID_PRICE, ASK_TIME, ASK_VOLUME, ASK_PRICE
	};
	
}
