package com.garverel.axialfinance.graphiques.palmares;

/**
 * Both hooks default to doing nothing, so implementers override only what they need.
 */
public interface Refreshable {
	public default void onOpen() {
	}
	public default void onClose() {
	}
}
