package com.garverel.axialfinance.graphiques;

import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;
import com.garverel.streaming.StreamingState;
import com.garverel.streaming.StreamingStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Relais unique des évènements du flux temps réel vers les fenêtres et services qui les
 * écoutent. Pendant une pause (changement d'espace de travail), les évènements sont ignorés.
 */
public class StreamingDispatcher {

	private static final StreamingDispatcher instance = new StreamingDispatcher();

	private final Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Dispatch iterates over a snapshot, so listeners can add or remove themselves during an event
	 * without a ConcurrentModificationException.
	 */
	private final List<StreamingListener> listeners = new CopyOnWriteArrayList<StreamingListener>();
	private final List<StreamingStateListener> stateListeners = new CopyOnWriteArrayList<StreamingStateListener>();
	private volatile boolean paused;

	public static StreamingDispatcher getInstance() {
		return instance;
	}

	public void addEventListener(StreamingListener listener) {
		// Adding a listener that is already present has no effect.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeEventListener(StreamingListener listener) {
		listeners.remove(listener);
	}

	public void addStateListener(StreamingStateListener listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	public void removeStateListener(StreamingStateListener listener) {
		stateListeners.remove(listener);
	}

	/**
	 * Transmet l'évènement à chaque écouteur ; l'erreur d'un écouteur n'empêche pas les suivants
	 * de le recevoir.
	 */
	public void dispatchEvent(StreamingEvent event) {
		// Events are dropped while paused, not queued; state changes still go through.
		if (paused) {
			return;
		}
		for (StreamingListener listener : listeners) {
			try {
				listener.processEvent(event);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Erreur de traitement d'un évènement temps réel par " + listener, e);
			}
		}
	}

	/**
	 * Transmet le nouvel état du flux ; la session d'origine n'est pas connue ici.
	 */
	public void dispatchStateChange(StreamingState state) {
		for (StreamingStateListener listener : stateListeners) {
			try {
				// A null session is passed because this method receives only the state.
				listener.streamingStateChanged(null, state);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Erreur de traitement d'un changement d'état par " + listener, e);
			}
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

}
