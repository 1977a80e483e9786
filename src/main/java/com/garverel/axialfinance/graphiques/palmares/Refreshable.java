package com.garverel.axialfinance.graphiques.palmares;

/**
 * Listener of {@link QuoteSeriesManager}: onOpen when the daily series are loaded, onClose when the
 * intraday series are loaded, then onSeriesUpdated. The hooks default to doing nothing, so
 * implementers override only what they need.
 */
public interface Refreshable {
	public default void onOpen() {
	}
	public default void onClose() {
	}
	public default void onSeriesUpdated() {
	}
}
