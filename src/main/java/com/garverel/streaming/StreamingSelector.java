package com.garverel.streaming;

import com.garverel.stocksmanager.model.Stock;

/**
 * This represents the object that makes the multiple-streaming selection
 */
public interface StreamingSelector {

	/**
	 * Chooses which feed serves the given stock when several are available.
	 */
	Streaming getStreaming(Stock stock);
	
}
