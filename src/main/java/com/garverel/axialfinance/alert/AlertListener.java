/*
 * Callback for alert events: only selection must be implemented, while update and change default
 * to doing nothing.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;

public interface AlertListener {

	public void onAlertSelected(Alert alert);
	
	public default void onAlertUpdated(Alert alert) {
		
	}
	
	public default void onAlertChanged(Alert alert) {
		
	}
}
