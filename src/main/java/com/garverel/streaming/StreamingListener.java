package com.garverel.streaming;

/**
 * Listener to retrieve stock trade event (the stock is defined in the event)
 *
 */
public interface StreamingListener {
	
	/**
	 * Called on the sender's thread while the listener lock is held, so it must return quickly.
	 */
	public void processEvent(StreamingEvent event);
	
}
