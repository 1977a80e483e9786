package com.garverel.streaming;

import com.garverel.session.SessionManager;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Base for one quote feed. External topics are counted per feed stock id so the feed is subscribed
 * once per topic, however many stocks or callers ask for it.
 */
public abstract class Streaming implements Topic {
	
	protected Logger log = Logger.getLogger(this.getClass().getName());

	protected boolean streamOpen;

	/**
	 * Keep all topics with use count (used for subscribe/unsubscribe), by stock id.
	 */
	protected final Map<String,Bag<String>> topics = Collections.synchronizedMap(new TreeMap<>());
	
	/**
	 * Keep the internal topics with use count, by stock id.
	 */
	protected final Map<Long,Bag<String>> internalTopics = Collections.synchronizedMap(new TreeMap<>());
	
	/**
	 * Listener to distribute events. Note listeners may queue or process events but must not take '<i>too long</i>' (stop the sender)
	 */
	private final Set<StreamingListener> listeners = new LinkedHashSet<>();
	
	/**
	 * lock for the listener (read/write)
	 */
	private final ReadWriteLock listenersLock = new ReentrantReadWriteLock();
	
	/**
	 * State listener of the streaming self
	 */
	private final Set<StreamingStateListener> stateListeners = new LinkedHashSet<>();
	
	/**
	 * lock for the state listeners (read/write)
	 */
	private final ReadWriteLock stateListenersLock = new ReentrantReadWriteLock();
	
	/**
	 * Mapping between the internal topics (provided by the plug-in)
	 * and the external topic (sent to the engine that provide quotes).
	 * This is used by the streaming to interpret the request done by clients
	 */
	protected TopicMapping mapping;
	
	protected SessionManager<?> sessionManager;
	
	/**
	 * Several Stock objects can share one feed id; they are told apart with Stock.ID_COMPARATOR.
	 */
	protected final MultiMap<String, Stock> stocks = new MultiMap<>(Stock.ID_COMPARATOR);
	
	/** map stock id -> properties
	 * <p>Remove a property by using {@link #removeProperty(String, String)} or all of them with {@link #removeProperties(String)}.</p>
	 */
	protected final Map<String, Map<String, Object>> properties = new HashMap<>();
	
	protected Streaming(SessionManager<?> sessionManager) {
		this.sessionManager = sessionManager;
	}
	
	public void addListener(StreamingListener listener) {
		Lock lock = listenersLock.writeLock();
		try {
			lock.lock();
			listeners.add(listener);
		} finally {
			lock.unlock();
		}
	}
	
	public void removeListener(StreamingListener listener) {
		Lock lock = listenersLock.writeLock();
		try {
			lock.lock();
			listeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}
	
	public void addStateListener(StreamingStateListener listener) {
		Lock lock = stateListenersLock.writeLock();
		try {
			lock.lock();
			this.stateListeners.add(listener);
		} finally {
			lock.unlock();
		}
	}
	
	public void removeStateListener(StreamingStateListener listener) {
		Lock lock = stateListenersLock.writeLock();
		try {
			lock.lock();
			this.stateListeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}
	
	protected void notifyStateListeners(StreamingState state) {
		Lock lock = stateListenersLock.readLock();
		try {
			lock.lock();
			// A failing state listener is logged and skipped, so the others are still notified.
			for (StreamingStateListener listener : this.stateListeners) {
				try {
					listener.streamingStateChanged(this, state);
				} catch (Exception e) {
					log.log(Level.WARNING, "Une erreur est survenue lors de la notification de changement d'état du flux", e);
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Update the recap of the event stock, then notify the event to the listeners.
	 * The listeners are not notified if the recap update fails.
	 * @param event the event to propagate
	 */
	protected void notifyListeners(StreamingEvent event) {
		
		// update recap first
		try {
			// The recap is updated before any listener sees the event; on failure the event is
			// dropped and only logged.
			Recap recap = RecapRepository.getInstance().getRecap(event.getStock());
			recap.update(event);
		} catch (Exception e) {
			log.log(Level.WARNING, "Impossible d'interpreter l'événement du flux pour '" + event.getStock().getName() + "' : " + event.getTopic() + " = " + event.getValue(), e);
			return;
		}
		
		Lock lock = listenersLock.readLock();
		try {
			lock.lock();
			// The read lock is held while listeners run, so a listener that adds or removes a
			// listener from here would block on the write lock.
			for (StreamingListener listener : listeners) {
				try {
					listener.processEvent(event);
				} catch (Exception e) {
					log.log(Level.WARNING, "Une erreur est survenue lors de la notification d'un événement du flux", e);
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	protected void notifyListeners(Stock stock, String topic, Object value) {
		StreamingEvent eventTrade = new StreamingEvent(stock, topic, value);
		// TODO perhaps count topic for each stocks to drop same topic event!
		notifyListeners(eventTrade);
	}
	
	/**
	 * Return if the streaming is open
	 */
	public abstract boolean isOpen();
	
	/**
	 * Open the streaming (if possible)
	 */
	public abstract void open() throws IOException;
	
	/**
	 * Close the streaming
	 */
	public abstract void close();
	
	public void addTopic(Stock stock, String... topics) {
		if (topics != null && topics.length > 0) {
			// All topic and stock bookkeeping is guarded by the topics map's monitor, the same one
			// Collections.synchronizedMap uses, so compound updates stay atomic.
			synchronized (this.topics) {
				String id = getStockId(stock);
				Bag<String> externalTopics = getTopics(id);
				Bag<String> internalTopics = getInternalTopics(stock);
				
				// The stock is registered before the check, so multiple is true only when another
				// stock already holds this id.
				stocks.put(id, stock);
				Set<Stock> set = stocks.get(id);
				boolean multiple = set.size() > 1;
				
				for (String topic : topics) {
					// True only for the first request of this internal topic by this stock's id.
					boolean added = internalTopics.add(topic);
					
					boolean subscribe = false;
					for (String externalTopic : mapping.toExternalTopics(topic)) {
						externalTopics.add(externalTopic);
						int subscribeCount = externalTopics.getCount(externalTopic);
						// Only the first count of an external topic reaches the feed; later
						// requests only raise the count.
						if (subscribeCount == 1) {
							log.fine("Nouveau topic demandé pour " + stock.getName() + " : " + externalTopic);
							subscribe = true;
							subscribe(stock, externalTopic);
						}
					}
					// When no new feed subscription was made but this stock is new to the topic,
					// it would get no value until the next tick, so the value remembered for a
					// sibling stock is replayed.
					if (!subscribe && added && multiple) {
						if (Arrays.asList(TOPICS_RECAP).contains(topic)) {
							log.info("Répétition du topic " + topic + " pour la valeur " + stock.getName() + " (" + stock.getId() + ")");
							
							// reuse the data of another stock with the same id
							List<Stock> similarStocks = new ArrayList<>(stocks.get(id));
							similarStocks.remove(stock);
							// Never empty here, because multiple guarantees at least one other
							// stock with this id.
							Stock similarStock = similarStocks.get(0);
							
							log.info("Réutilisation des données mémorisées pour " + similarStock.getName() + " (" + similarStock.getId() + ")"); 
							
							Recap recap = RecapRepository.getInstance().getRecap(similarStock);
							Object value = recap.get(topic);
							if (value != null) {
								notifyListeners(stock, topic, value);
							}
						}
					}
				}
			}
		}
	}

	protected abstract void subscribe(Stock stock, String topic);

	public void removeTopic(Stock stock, String... topics) {
		if (topics != null && topics.length > 0) {
			synchronized (this.topics) {
				String idStock = getStockId(stock);
				Bag<String> externalTopics = this.topics.get(idStock);
				if (externalTopics != null) { // not if the stock has never subscribed
					for (String topic : topics) {
						for (String externalTopic : mapping.toExternalTopics(topic)) {
							// True only when the count drops to zero, so the feed is unsubscribed
							// only by the last user.
							boolean removed = externalTopics.remove(externalTopic, 1);
							if (removed) {
								log.fine("Topic inutilisé pour " + stock.getName() + " : " + externalTopic);
								unsubscribe(stock, externalTopic);
							}
						}
						// Once no external topic is left for the id, the stock is dropped from the
						// id map too.
						if (externalTopics.isEmpty()) {
							this.topics.remove(idStock);
							this.stocks.remove(idStock, stock);
						}
					}
				}
				
				// internal, no need to unsubscribe something
				Bag<String> internalTopics = this.internalTopics.get(stock.getId());
				if (internalTopics != null) { // not if the stock has never subscribed
					for (String topic : topics) {
						internalTopics.remove(topic, 1);
					}
					if (internalTopics.isEmpty()) {
						this.internalTopics.remove(stock.getId());
						this.stocks.remove(idStock, stock);
					}
				}
			}
		}
	}

	protected abstract void unsubscribe(Stock stock, String topic);
	
	/**
	 * Remove all topics.
	 * @deprecated a topic must be remove by the using that has asked to register this topic ; still useful in command shell
	 */
	@Deprecated
	public void clearTopics() {
		synchronized (topics) {
			// Clears only the external counts; internal topics, stocks and feed subscriptions are
			// left as they are.
			topics.clear();
		}
	}
	
	/**
	 * retrieve topic associated with a specific stockId
	 * @param stockId the stock id
	 * @return the associated topics or created one if needed
	 */
	@Nonnull
	protected Bag<String> getTopics(String stockId) {
		// Check-then-put is atomic only while the caller holds the topics monitor, as addTopic
		// does.
		Bag<String> bag = topics.get(stockId);
		if (bag == null) {
			bag = new Bag<String>();
			topics.put(stockId, bag);
		}
		return bag;
	}
	
	@Nonnull
	protected Bag<String> getInternalTopics(Stock stock) {
		Bag<String> bag = internalTopics.get(stock.getId());
		if (bag == null) {
			bag = new Bag<String>();
			internalTopics.put(stock.getId(), bag);
		}
		return bag;
	}
	
	/**
	 * Return if the stock is supported (while subscribing)
	 * @return true if the stock is accepted, false if not
	 */
	public abstract boolean isStockSupported(Stock stock);
	
	/**
	 * Mainly used to return the id of the stock to use in other map (like {@link #topics})
	 * @param stock the stock
	 * @return the id to use
	 */
	public abstract String getStockId(Stock stock);
	
	/**
	 * Get stocks providing by streaming by its identifer.
	 * Note it's possible to have several stocks with the same id.
	 * @param id the stock id (like provided by {@link #getStockId(Stock)}
	 * @return all {@link Stock} managed by this streaming with this id
	 */
	public Set<Stock> getStock(String id) {
		return stocks.get(id);
	}
	
	/**
	 * Get the property for the specified id.
	 * @param id the id
	 * @param key the property key
	 * @return the property value, or null if none
	 */
	protected Object getProperty(String id, String key) {
		Map<String, Object> props = properties.get(id);
		return props == null ? null : props.get(key);
	}
	
	/**
	 * Put the property for the specified id.
	 * @param id the id
	 * @param key the property key
	 * @param value the property value
	 */
	protected void setProperty(String id, String key, Object value) {
		// Properties is a plain HashMap with no lock here.
		Map<String, Object> props = properties.computeIfAbsent(id, k -> new HashMap<>());
		props.put(key, value);
	}
	
	/**
	 * Remove from properties for the specified id.
	 * @param id the id
	 * @param key the property key
	 */
	protected void removeProperty(String id, String key) {
		Map<String, Object> props = properties.get(id);
		if (props != null) {
			props.remove(key);
		}
	}
	
	/**
	 * Remove from properties all entries associated for the specified id.
	 * @param id the id
	 */
	protected void removeProperties(String id) {
		properties.remove(id);
	}
	
}
