package com.garverel.axialfinance.portfolios.commons;

import java.awt.event.ActionEvent;

/**
 * 
 * Daemon thread that hands an ActionEvent's source and command to a PerformanceHandler.
 *
 */
public class PerformanceThread extends Thread {

	private PerformanceHandler listener;
	private Object source;
	private String command;

	/**
	 * The source must be an ActionEvent, or the cast throws ClassCastException here.
	 */
	public PerformanceThread(PerformanceHandler listener, Object source) {
		super("perfoListener");
		// Daemon, so a pending handler does not keep the JVM alive.
		this.setDaemon(true);
		this.listener = listener;
		this.source = source; 
		command = ((ActionEvent) source).getActionCommand();
	}

	@Override
	public void run() {
		// The handler runs on this thread, not the event dispatch thread.
		listener.handle(new PerformanceEvent(source, command));
	}

}
