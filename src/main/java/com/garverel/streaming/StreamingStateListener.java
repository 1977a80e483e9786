/*
 * Callback through which a Streaming reports each change of its StreamingState.
 */
package com.garverel.streaming;

public interface StreamingStateListener {

	void streamingStateChanged(Streaming streaming, StreamingState state);
	
}
