package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.streaming.Streaming;

/**
 * Listener for streamings being added or removed.
 */
public interface StreamingChangeListener {

    /**
     * Both methods default to no-ops, so implementations override only what they need.
     */
    default void onStreamingAdded(Streaming streaming) { }

    default void onStreamingRemoved(Streaming streaming) {
    }
}
