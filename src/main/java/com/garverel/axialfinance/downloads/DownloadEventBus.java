package com.garverel.axialfinance.downloads;

import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bus des chargements de cours : chaque téléchargement, import ou saisie de cours prévient les
 * vues et caches abonnés des valeurs mises à jour.
 */
public class DownloadEventBus {

	private static final DownloadEventBus INSTANCE = new DownloadEventBus();

	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Weak keys, so a view that is closed without removing itself does not stay registered.
	 */
	private final Map<StockLoadCallback, Object> listeners = new WeakHashMap<>();

	private DownloadEventBus() {
	}

	public static DownloadEventBus getInstance() {
		return INSTANCE;
	}

	/**
	 * The key is held weakly, so a listener referenced nowhere else, such as an inline lambda, may
	 * be dropped before any notification.
	 */
	public void addListener(StockLoadCallback listener) {
		synchronized (listeners) {
			// The value is a placeholder. Adding the same listener twice keeps one entry, so it is
			// notified once.
			listeners.put(listener, Boolean.TRUE);
		}
	}

	public void removeListener(StockLoadCallback listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Prévient chaque abonné, sur le thread appelant ; l'erreur d'un abonné n'empêche pas les
	 * autres d'être prévenus.
	 */
	public void notifyListeners(Object source, List<Stock> stocks) {
		List<StockLoadCallback> targets;
		synchronized (listeners) {
			// Snapshot taken under the lock. Listeners may then add or remove themselves while
			// being notified, and no callback runs with the lock held.
			targets = new ArrayList<>(listeners.keySet());
		}
		for (StockLoadCallback listener : targets) {
			try {
				listener.onStocksLoaded(source, stocks);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Erreur de notification du chargement des cours", e);
			}
		}
	}
}
