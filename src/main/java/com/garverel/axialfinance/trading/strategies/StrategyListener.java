/*
 * Callback receiving a changed strategy, the kind of change and extra data.
 */
package com.garverel.axialfinance.trading.strategies;

public interface StrategyListener {
	public static enum StrategyChangeType { CREATED, UPDATED, REMOVED, IMPORTED, CHANGEDSIGNAL }

	public void onStrategyChanged(Strategy strategy, StrategyChangeType changeType, Object data);
}
