/*
 * Fans each ConnectionListener callback out to every registered listener in registration order, so
 * several listeners can be attached where one is expected. A listener that throws an Exception is
 * logged at WARNING, and the remaining listeners are still notified.
 */
package com.garverel.caltarex;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CaltaRexCompositeConnectionListener implements ConnectionListener {

	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * The LinkedHashSet keeps registration order and drops duplicates: a listener added twice is
	 * notified once, and a single removeListener call detaches it.
	 */
	private final Set<ConnectionListener> listeners = Collections.synchronizedSet(new LinkedHashSet<>());

	/**
	 * With no arguments the composite starts empty; listeners can still be added later.
	 */
	public CaltaRexCompositeConnectionListener(ConnectionListener... listeners) {
		for (ConnectionListener listener : listeners) {
			addListener(listener);
		}
	}

	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onConnecting(ConnectionEvent event) {
		// A synchronizedSet must be locked by hand while it is iterated. This block also makes
		// addListener and removeListener calls from other threads wait until the whole pass has
		// ended; every callback below follows the same pattern.
		synchronized (listeners) {
			for (ConnectionListener listener : listeners) {
				try {
					listener.onConnecting(event);
				} catch (Exception e) {
					log.log(Level.WARNING, "Echec de notification d'un listener de connexion caltaRex", e);
				}
			}
		}
	}

	@Override
	public void onConnected(ConnectionEvent event) {
		synchronized (listeners) {
			for (ConnectionListener listener : listeners) {
				try {
					listener.onConnected(event);
				} catch (Exception e) {
					log.log(Level.WARNING, "Echec de notification d'un listener de connexion caltaRex", e);
				}
			}
		}
	}

	@Override
	public void onDisconnecting(ConnectionEvent event) {
		synchronized (listeners) {
			for (ConnectionListener listener : listeners) {
				try {
					listener.onDisconnecting(event);
				} catch (Exception e) {
					log.log(Level.WARNING, "Echec de notification d'un listener de connexion caltaRex", e);
				}
			}
		}
	}

	@Override
	public void onDisconnected(ConnectionEvent event) {
		synchronized (listeners) {
			for (ConnectionListener listener : listeners) {
				try {
					listener.onDisconnected(event);
				} catch (Exception e) {
					log.log(Level.WARNING, "Echec de notification d'un listener de connexion caltaRex", e);
				}
			}
		}
	}

	@Override
	public void onError(ConnectionEvent event) {
		synchronized (listeners) {
			for (ConnectionListener listener : listeners) {
				try {
					listener.onError(event);
				} catch (Exception e) {
					log.log(Level.WARNING, "Echec de notification d'un listener de connexion caltaRex", e);
				}
			}
		}
	}
}
