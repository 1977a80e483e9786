/*
 * Callback contract for strategy changes: notifyChange passes the originating object, one of five
 * ChangeType kinds and the affected Strategy2.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.trading.condition.Strategy2;

public interface ModelListener {
	public static enum ChangeType{CREATED, REMOVED, UPDATED, IMPORTED, CHANGEDSIGNAL};
	public void notifyChange(final Object source, final ChangeType changeType, final Strategy2 strategy2);
	public void reset();
}
