/*
 * Singleton that relays portfolio change events to registered PortfolioObserver listeners on the
 * Swing event thread. Each notify method queues one task that calls every listener in turn,
 * printing and skipping any exception so that one failing listener does not stop the rest. Newer
 * listeners sit at the front of the list and are called first.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioObserver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class PortfolioEventBus {
	
	private static final PortfolioEventBus INSTANCE = new PortfolioEventBus();
	private final List<PortfolioObserver> listeners;
	
	private PortfolioEventBus() {
		this.listeners = new ArrayList<PortfolioObserver>();
	}
	
	public static PortfolioEventBus getInstance() {
		return INSTANCE;
	}
	
	public void addListener(PortfolioObserver observer) {
		// Inserting at index 0 calls the most recently added listener first. Duplicates are kept,
		// so an observer added twice is notified twice, and removeListener removes one occurrence
		// per call.
		this.listeners.add(0, observer);
	}
	
	public void removeListener(PortfolioObserver observer) {
		this.listeners.remove(observer);
	}
	
	/**
	 * The loop runs later on the event thread, so it reaches the listeners registered when the
	 * task runs, not those registered at the time of this call.
	 */
	public void notifyPortfolioChanged(final Portfolio portfolio, final String status, final Object extra) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				for (PortfolioObserver observer : listeners) {
					try {
						observer.notify(portfolio, status, extra);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			}
		});
	}
	
	public void notifyObjectChanged(final Object changedObject) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				for (PortfolioObserver observer : listeners) {
					try {
						observer.notify(changedObject);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
			}
		});
	}

}
