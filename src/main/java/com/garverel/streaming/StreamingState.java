package com.garverel.streaming;

public enum StreamingState {
	
	/**
	 * streaming closed
	 */
	CLOSED,
	
	/**
	 * initialization of the streaming (or the underlying feed or multi feeds)
	 */
	OPENING,
	
	/**
	 * Meaning, and how it differs from ACTIVE, is set by the subclasses.
	 */
	OPEN,
	
	/**
	 * closing of the streaming (or the underlying feed or multi feeds)
	 */
	CLOSING,
	
	ACTIVE
	
}
