/*
 * An ActionEvent for PerformanceHandler callbacks that carries a source and a command string, with
 * its id always 0.
 */
package com.garverel.axialfinance.portfolios.commons;

import java.awt.event.ActionEvent;

/**
 *
 * ActionEvent passed to a PerformanceHandler.
 *
 */
public class PerformanceEvent extends ActionEvent {

	public PerformanceEvent(Object source, String command) {
		super(source, 0, command);
	}
}
