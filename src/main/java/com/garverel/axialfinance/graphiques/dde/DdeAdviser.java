/*
 * Bridges stock streaming events and support/resistance events to DDE clients through
 * conversations keyed by a handle of type H. A subclass forwards its DDE callbacks to
 * registerConversation, startAdvise, stopAdvise, requestData and removeConversation, and each
 * conversation is indexed both by handle and by stock id. Incoming events are matched, under the
 * read lock, against each conversation's advised items and queued as topic!item updates in a
 * bounded buffer. A daemon thread, started with the first conversation and interrupted when the
 * last one leaves, drains that buffer every 100 ms and hands each pair to the subclass's
 * notifyClients.
 */
package com.garverel.axialfinance.graphiques.dde;

import com.garverel.axialfinance.bourse.StockLevelListener;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.graphiques.streaming.StreamingChangeListener;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.b.Service;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

public abstract class DdeAdviser<H> implements Service, StreamingListener,
		StockLevelListener, StreamingChangeListener {

	protected Logger logger = Logger.getLogger(getClass().getName());

	/** nom du service enregistré auprès du système */
	protected String serviceName;

	/** conversations associées à chaque handles */
	private final Map<H, StockKey<H>> conversations = new HashMap<H, StockKey<H>>();

	/** conversations dont les flux sur le stock correspondent */
	private final MultiMap conversationsByStock = new MultiHashMap();

	/** verrou protégeant l'accès aux conversations */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/** convertisseur de valeurs */
	private DdeValueConverter converter = new DdeValueConverter();

	/**
	 * Buffer de mise à jour asynchrone de valeurs vers les clients DDE. Les
	 * clés sont sous la forme topic!item.
	 */
	private UpdateBuffer<String, String[]> pendingUpdates = new RingBuffer<String, String[]>(
			10000);

	/** thread de notification des clients */
	private class AdviserThread extends Thread {

		/**
		 * Daemon, so a running notifier never keeps the JVM alive on its own.
		 */
		public AdviserThread() {
			super("DDE Async Adviser");
			setDaemon(true);
		}

		@Override
		public void run() {
			logger.info("[DDE] Démarrage du thread de notification des clients DDE");

			// An interrupt from removeConversation ends the loop either at this check or through
			// the sleep below.
			while (!isInterrupted()) {

				// Everything pending is drained into a local list, so clients are notified without
				// holding the conversation lock.
				List<String[]> tmp = new ArrayList();
				pendingUpdates.drainTo(tmp);

				// notification des changements aux clients DDE
				for (String[] update : tmp) {
					// update[0] is the conversation key string used as the DDE topic, and
					// update[1] is the advised item.
					notifyClients(update[0], update[1]);
				}

				try {
					// Updates that arrive within the same 100 ms window are delivered together in
					// the next pass.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// A sleep interrupted this way clears the interrupt flag, so the loop
					// condition alone would not stop the thread.
					break;
				}
			}

			logger.info("[DDE] Arrêt du thread de notification des clients DDE");
		}
	}

	/** thread de notification des clients */
	private Thread notifier;

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * A topic is accepted only when StockLocator resolves it to a stock; otherwise the connection
	 * is refused with a warning.
	 */
	protected boolean isKnownTopic(String topic) {
		StockLocator locator = new StockLocator(topic);
		if (locator.getStock() == null) {
			logger.warning("Impossible de trouver la valeur correspondant au topic DDE '"
					+ topic + "'");
			return false;
		}
		return true;
	}

	protected void registerConversation(H handle, String topic) {
		logger.info("[DDE] connected(" + handle + ", " + topic + ")");
		try {
			lock.writeLock().lock();
			// The first conversation starts the notifier, and the check runs under the write lock,
			// so two concurrent connections cannot start two threads.
			if (conversations.isEmpty()) {
				notifier = new AdviserThread();
				notifier.start();
			}

			StockKey<H> stock = new StockKey<H>(handle, topic);
			conversations.put(handle, stock);
			// The multimap lets several conversations on the same stock id coexist, so one event
			// can reach all of them.
			conversationsByStock.put(stock.getStock().getId(), stock);
		} finally {
			lock.writeLock().unlock();
		}
	}

	protected void removeConversation(H handle) {
		logger.info("[DDE] disconnected(" + handle + ")");
		try {
			lock.writeLock().lock();
			StockKey<H> conversation = conversations.remove(handle);
			if (conversation != null) {
				// Removing by key and value drops only this conversation from the stock's entry
				// and leaves other clients on that stock in place.
				conversationsByStock.remove(conversation.getStock().getId(),
						conversation);
				if (conversations.isEmpty()) {
					logger.info("[DDE] Déconnexion du dernier lien DDE, en attente de nouvelles connexions...");
					notifier.interrupt();
					notifier = null;
				}

				Streaming streaming = StreamingController.getInstance()
						.getStreaming();
				// Each advised item releases the streaming topics it was subscribed with, using
				// the same mapping as startAdvise.
				for (String field : conversation.getAliases()) {
					streaming.removeTopic(conversation.getStock(), StreamFields.fieldToTopics(field));
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	protected void clearConversations() {
		try {
			lock.writeLock().lock();
			conversations.clear();
			conversationsByStock.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void processEvent(StreamingEvent event) {
		// on met les mises à jour en buffer afin d'acquérir le verrou le moins
		// longtemps possible
		try {
			lock.readLock().lock();

			// With no conversation there is nothing to match, and the read lock is released at
			// once.
			if (conversations.isEmpty()) {
				return;
			}

			Collection<StockKey> conversation = (Collection<StockKey>) conversationsByStock
					.get(event.getStock().getId());
			if (conversation == null || conversation.isEmpty())
				return;

			// One streaming topic can map to several fields, and each one is checked against the
			// client's advised items.
			String[] fields = StreamFields.topicToFields(event.getTopic());

			// pour chaque client DDE enregistré sur la valeur, on regarde si
			// l'un de ses topics souscrit correspond au topic modifié
			for (StockKey c : conversation) {
				for (String f : fields) {
					if (c.getAliases().contains(f)) {
						// The key has the form topic!item, matching the buffer's key convention.
						String updateKey = c.getKeyString() + "!" + f;
						String[] update = new String[] { c.getKeyString(), f };

						// on ajoute la modification au buffer de mise à jour
						pendingUpdates.put(updateKey, update);
					}
				}
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void onStockLevel(Stock stock, ResSup resSup, Object value) {
		// on met les mises à jour en buffer afin d'acquérir le verrou le moins
		// longtemps possible
		try {
			lock.readLock().lock();

			if (conversations.isEmpty()) {
				return;
			}

			Collection<StockKey> conversation = (Collection<StockKey>) conversationsByStock
					.get(stock.getId());
			if (conversation == null || conversation.isEmpty())
				return;

			// Example: a resistance of rank 2 yields "Resistance2", and a support of rank 1 yields
			// "Support1"; only clients that advised that exact item get an update.
			String field = (resSup.isResistance() ? "Resistance" : "Support")
					+ resSup.getRang();

			// pour chaque client DDE enregistré sur la valeur, on regarde si
			// l'un de ses topics souscrit correspond au topic modifié
			for (StockKey c : conversation) {
				if (c.getAliases().contains(field)) {

					String updateKey = c.getKeyString() + "!" + field;
					String[] update = new String[] { c.getKeyString(), field };

					// on ajoute la modification au buffer de mise à jour
					pendingUpdates.put(updateKey, update);
				}
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Called only from the notifier thread, with the conversation key string and the item whose
	 * value changed.
	 */
	protected abstract void notifyClients(String stock, String field);

	protected StockKey<H> getConversation(H handle) {
		StockKey<H> c;
		try {
			lock.readLock().lock();
			c = conversations.get(handle);
		} finally {
			lock.readLock().unlock();
		}
		// The unknown-handle warning is logged after the read lock has been released.
		if (c == null) {
			logger.warning("[DDE] Conversation DDE inconnue : " + handle);
		}
		return c;
	}

	protected boolean startAdvise(H handle, String topic, String item) {
		logger.info("[DDE] adviseStart(" + handle + ", " + topic + ", " + item
				+ ")");
		// Unknown items are refused before any conversation is looked up or changed.
		if (!StreamFields.isKnownField(item)) {
			return false;
		}

		StockKey<H> conversation = getConversation(handle);
		if (conversation == null) {
			return false;
		}

		try {
			// The write lock is needed because processEvent and onStockLevel read the same alias
			// collection under the read lock.
			lock.writeLock().lock();
			conversation.getAliases().add(item);
		} finally {
			lock.writeLock().unlock();
		}

		// The streaming subscription is made after the lock is released, so the streaming call
		// never runs while the conversation lock is held.
		StreamingController.getInstance().getStreaming()
				.addTopic(conversation.getStock(), StreamFields.fieldToTopics(item));

		return true;
	}

	public void stopAdvise(H handle, String topic, String item) {
		logger.fine("[DDE] adviseStop(" + handle + ", " + topic + ", " + item
				+ ")");

		StockKey<H> conversation = getConversation(handle);
		if (conversation == null) {
			return;
		}

		try {
			lock.writeLock().lock();
			conversation.getAliases().remove(item);
		} finally {
			lock.writeLock().unlock();
		}

		StreamingController.getInstance()
				.getStreaming()
				.removeTopic(conversation.getStock(), StreamFields.fieldToTopics(item));
	}

	protected byte[] requestData(H handle, String item, int format) {
		StockKey<H> conversation = getConversation(handle);
		if (conversation == null) {
			return null;
		}

		// The current value is read directly for a one-shot request; the result is null for an
		// unknown handle, a missing value, or a format the converter does not handle.
		Object value = StreamFields.getFieldValue(conversation.getStock(), item);
		if (value != null) {
			return converter.encodeValue(format, value);
		}
		return null;
	}

	@Override
	public void onStreamingAdded(Streaming streaming) {
		logger.info("Inscription des topics du flux utilisés par le serveur DDE");
		SubscriptionDao dao = new SubscriptionDao();
		try {
			lock.readLock().lock();
			for (StockKey<H> c : conversations.values()) {
				for (String field : c.getAliases()) {
					// Topics are re-subscribed only for stocks that have cached subscriptions, and
					// this lookup is repeated for each advised field.
					if (!dao.findCachedForStock(c.getStock()).isEmpty()) {
						streaming.addTopic(c.getStock(), StreamFields.fieldToTopics(field));
					}
				}
			}
		} finally {
			lock.readLock().unlock();
		}
	}
}
