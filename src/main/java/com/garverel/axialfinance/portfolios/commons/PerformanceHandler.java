package com.garverel.axialfinance.portfolios.commons;

/**
 *
 * ActionListener's equivalent for PerformanceEvent's.
 *
 */
public interface PerformanceHandler {
	/**
	 * Called on a PerformanceThread, not the caller's thread.
	 */
	public void handle(PerformanceEvent event);
}
