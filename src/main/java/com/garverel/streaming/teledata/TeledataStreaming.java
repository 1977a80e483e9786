/*
 * Connects the generic streaming layer to a Teledata MDG push session. Topic requests for a stock
 * are first resolved to Teledata identifiers, then queued as subscribe or unsubscribe actions,
 * which a daemon worker thread applies in batches. Push messages arrive through callback and are
 * routed by the request path of their subscription to the order-book, quote, trade or descriptor
 * handler. Those handlers republish the data to listeners as internal topics through
 * TeledataTopicMapping. The subscriptions map is shared: the worker fills and empties it, and
 * callback reads it. Identifier lookups are cached on the Stock itself, and failed lookups are
 * remembered so they are not repeated.
 */
package com.garverel.streaming.teledata;

import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingAction;
import com.garverel.streaming.StreamingState;
import com.is_teledata.mdg.MDGObject;
import com.is_teledata.mdg.push.PushCallback;
import com.is_teledata.mdg.push.PushObject;
import com.is_teledata.mdg.push.PushSession;
import com.is_teledata.mdg.push.Subscription;
import com.is_teledata.mdg.push.SubscriptionFilter;
import com.is_teledata.mdg.push.UpdateEvent;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static com.garverel.stocksmanager.model.SegmentType.FUT;
import static com.garverel.stocksmanager.model.SegmentType.OPT;
import static com.garverel.streaming.teledata.TeledataQuality.BEST;
import static com.garverel.streaming.teledata.TeledataQuality.DELAYED;
import static com.garverel.streaming.teledata.TeledataQuality.REALTIME;
import static java.util.logging.Level.WARNING;

/**
 * Liaison avec le système Teledata.
 */
public class TeledataStreaming extends Streaming implements PushCallback {

	/**
	 * Set to true only once the dump file has been opened, so every debug write can rely on out
	 * being non-null.
	 */
	private boolean debug;
	private DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private PrintWriter out;
	/**
	 * Attributes kept for order-book rows, used by both the recap loop and the per-event filter in
	 * processOrderBook; an attribute added here also needs a case in toOrderBookTopic to produce a
	 * topic.
	 */
	private static final SubscriptionFilter ORDERBOOK_FILTER =
			new SubscriptionFilter("ASK", "VOLUME_ASK", "NUMBER_ORDERS_ASK", "BID", "VOLUME_BID", "NUMBER_ORDERS_BID");
	/**
	 * Ids of stocks whose notation lookup returned nothing, so updateIdentifier does not query the
	 * session for them again.
	 */
	private final Set<Long> unsupportedStocks = new HashSet<Long>();
	/**
	 * Applied subscriptions keyed as stock id, a dot and the topic, for example "42.PRICES"; a
	 * value of UNAVAILABLE marks a topic that has no Teledata request.
	 */
	private final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();
	/**
	 * Reverse lookup filled in updateIdentifier, so callback can find the notation id of a message
	 * that carries only an instrument id.
	 */
	private final Map<String, String> instrumentToNotationId = new HashMap<String, String>();
	/**
	 * Bounded at 10000 actions; put blocks the caller until the worker has drained enough of them.
	 */
	private final BlockingQueue<StreamingAction> actions = new LinkedBlockingQueue<StreamingAction>(10000);
	private TeledataQualitySelector qualitySelector;
	/**
	 * Sentinel compared by identity; getSubscription returns it for descriptor topics on stocks
	 * that are neither futures nor options.
	 */
	private final Subscription UNAVAILABLE = new Subscription("");

	public TeledataStreaming(TeledataSessionManager sessionManager) {
		this(sessionManager, false);
	}

	public TeledataStreaming(TeledataSessionManager sessionManager, boolean debug) {
		super(sessionManager);
		if (debug) {
			try {
				// If the file cannot be created, the stack trace is printed and debug stays false.
				out = new PrintWriter("teledata-dump.log");
				this.debug = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		mapping = new TeledataTopicMapping();
		// Started from the constructor so that actions queued from the first subscribe onwards are
		// processed; it is a daemon thread and does not keep the JVM alive.
		new Worker().start();
	}

	public void setQualitySelector(TeledataQualitySelector qualitySelector) {
		this.qualitySelector = qualitySelector;
	}

	@Override
	public boolean isOpen() {
		if (sessionManager.isOpen()) {
			PushSession session = (PushSession) sessionManager.getSession();
			// Only status code 2 counts as open; any other state, or a missing session, reports
			// closed even when the manager itself is open.
			return session != null && session.getState().getStatusCode() == 2;
		}
		return false;
	}

	public void open() {
		notifyStateListeners(StreamingState.OPEN);
	}

	public void close() {
		// Listeners receive CLOSED before the session is closed, and nothing happens when the
		// session is not open.
		if (isOpen()) {
			notifyStateListeners(StreamingState.CLOSED);
			sessionManager.close();
		}
	}

	/**
	 * Resolves missing identifiers through synchronous session queries and caches them on the
	 * stock: the notation id for any stock, and for futures and options also the instrument id.
	 */
	protected void updateIdentifier(Stock stock) {
		// A stock already in unsupportedStocks is skipped, so a failed lookup costs one query per
		// stock id.
		if (stock.getId("ID_NOTATION") == null && !unsupportedStocks.contains(stock.getId())) {
			log.fine("Recherche de l'identifiant Teledata pour " + stock.getName());
			String notationId = getNotationId(stock);
			log.fine("ID_NOTATION: " + notationId);
			if (notationId != null) {
				stock.setId("ID_NOTATION", notationId);
			} else {
				unsupportedStocks.add(stock.getId());
			}
		}
		// Runs after the notation block, so a notation id found just above is used at once.
		if (stock.isType(FUT, OPT) && stock.getId("ID_INSTRUMENT") == null && stock.getId("ID_NOTATION") != null) {
			log.fine("Recherche de l'ID_INSTRUMENT pour " + stock.getName());
			stock.setId("ID_INSTRUMENT", getInstrumentId(stock.getId("ID_NOTATION")));
			instrumentToNotationId.put(stock.getId("ID_INSTRUMENT"), stock.getId("ID_NOTATION"));
		}
	}

	@Override
	public void addTopic(Stock stock, String... topics) {
		// Stocks still without a notation id after the lookup are dropped here, so the base class
		// is never asked to subscribe them.
		updateIdentifier(stock);
		if (stock.getId("ID_NOTATION") == null) {
			return;
		}
		super.addTopic(stock, topics);
	}

	@Override
	public void removeTopic(Stock stock, String... topics) {
		// Same guard as in addTopic: removal is ignored for stocks that never received a notation
		// id.
		updateIdentifier(stock);
		if (stock.getId("ID_NOTATION") == null) {
			return;
		}
		super.removeTopic(stock, topics);
	}

	@Override
	public void clearTopics() {
		// Holds the topics lock across both steps; a null stock with the topic ALL is the marker
		// that updateSubscriptions treats as unsubscribing everything.
		synchronized (topics) {
			super.clearTopics();
			unsubscribe(null, "ALL");
		}
	}

	@Override
	protected void subscribe(Stock stock, String topic) {
		try {
			// Only queues the request; the session call is made later by the worker.
			actions.put(new StreamingAction(stock, topic, true));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void unsubscribe(Stock stock, String topic) {
		try {
			actions.put(new StreamingAction(stock, topic, false));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a batch of actions. The direction of the first action is used for the whole batch,
	 * and actions going the other way are skipped with a warning. The resulting subscriptions are
	 * collected in subs and sent to the session in a single call.
	 */
	private void updateSubscriptions(List<StreamingAction> actions) {
		PushSession session = (PushSession) sessionManager.getSession();
		if (session != null && !actions.isEmpty()) {
			boolean subscribe = actions.get(0).isSubscribe();
			Map<String, Subscription> subs = new HashMap<String, Subscription>(actions.size());
			for (StreamingAction action : actions) {
				Stock stock = action.getStock();
				String topic = action.getTopic();
				// This check comes before the key is built because the ALL marker has a null
				// stock.
				if (stock == null && "ALL".equals(topic)) {
					// Si tous les topics doivent être désinscrits
					log.info("Désinscription de tous les topics du flux Teledata");
					Subscription[] array = subscriptions.values().toArray(new Subscription[] {});
					// All stored subscriptions go out in one unsubscribe call and then the map is
					// emptied, so later unsubscribe actions in the same batch find no entry and
					// only log a warning.
					session.unsubscribe(array);
					subscriptions.clear();
					continue;
				}
				String key = stock.getId() + "." + topic;
				if (action.isSubscribe() != subscribe) {
					log.warning("Action d'inscription incohérente pour le topic " + key);
					continue;
				}
				if (action.isSubscribe()) {
					// An unknown topic makes getSubscription throw, which ends the whole batch
					// before anything is sent; the worker prints the exception and carries on.
					Subscription subscription = getSubscription(stock, topic);
					if (subscription == UNAVAILABLE) {
						// Stored right away so that the matching unsubscribe can remove it without
						// any session call.
						subscriptions.put(key, UNAVAILABLE);
						continue;
					}
					subs.put(key, subscription);
				} else {
					// Regarder si c'est une inscription réussie ou une réservation
					Subscription subscription = subscriptions.get(key);
					if (subscription == UNAVAILABLE) {
						subscriptions.remove(key);
						continue;
					}
					if (subscription != null) {
						subs.put(key, subscription);
					} else {
						log.warning("Désinscription du topic '" + topic + "' impossible pour " + stock.getName());
					}
				}
			}
			// Example: subscribing PRICES and TRADES for stock 42 yields the keys "42.PRICES" and
			// "42.TRADES", both stored before a single session.subscribe call.
			Subscription[] array = subs.values().toArray(new Subscription[] {});
			if (subscribe) {
				for (String key : subs.keySet()) {
					subscriptions.put(key, subs.get(key));
				}
				session.subscribe(array);
			} else {
				// Entries are removed only after the session call returns, so they stay in the map
				// if that call throws.
				session.unsubscribe(array);
				for (String key : subs.keySet()) {
					subscriptions.remove(key);
				}
			}
		}
	}

	/**
	 * Mirrors the two ways getSubscription can address a stock: by notation id, or by ISIN plus
	 * the exchange country code.
	 */
	public boolean isStockSupported(Stock stock) {
		return stock.getId("ID_NOTATION") != null
			|| (stock.getIsin() != null && stock.getExchange().getPays() != null);
	}

	/** Indique si le flux en carnet d'ordres est émulé à partir des cotations Teledata. */
	private boolean isEmulatedOrderBook(Stock stock) {
		Integer exchangeId = stock.getExchangeId();
		// Emulation du carnet d'ordres pour certaines places
		if (exchangeId != null && (exchangeId == 21 || exchangeId == 22 || exchangeId == 23)) {
			return true;
		}
		return false;
	}

	protected Subscription getSubscription(Stock stock, String topic) {
		String request;
		boolean emulatedOrderBook = this.isEmulatedOrderBook(stock);
		// Maps each topic to a request path; callback later picks its handler by the prefix of
		// that same path, so the two must change together.
		if ("ORDERBOOK".equals(topic) && !emulatedOrderBook) {
			request = "prices/order_book_list?BLOCKSIZE=10&FORMAT=0&VERSION=2";
		} else if ("PRICES".equals(topic) || ("ORDERBOOK".equals(topic) && emulatedOrderBook)) {
			request = "prices/quote?DETAILS=1&FORMAT=0&VERSION=2";
		} else if ("TRADES".equals(topic)) {
			request = "prices/price?DETAILS=1&FORMAT=0&VERSION=2";
		} else if ("DESCRIPTOR".equals(topic)) {
			if (stock.isType(FUT)) {
				request = "futures/descriptor?FORMAT=0&VERSION=2";
			} else if (stock.isType(OPT)) {
				request = "options/descriptor?FORMAT=0&VERSION=2";
			} else {
				return UNAVAILABLE;
			}
		} else {
			throw new IllegalArgumentException("Topic non supporté: " + topic);
		}

		// Without a selector, every request asks for BEST quality.
		TeledataQuality quality = qualitySelector != null ? qualitySelector.getQuality(stock) : BEST;
		request += "&QUALITY=" + quality.getId();

		// Priorité à l'ID_INSTRUMENT, puis à l'ID_NOTATION, sinon ISIN + marché
		if (stock.getId("ID_INSTRUMENT") != null) {
			request += "&ID_INSTRUMENT=" + stock.getId("ID_INSTRUMENT");
		} else if (stock.getId("ID_NOTATION") != null) {
			request += "&ID_NOTATION=" + stock.getId("ID_NOTATION");
		} else {
			// Fallback for stocks without Teledata ids; it relies on the ISIN and exchange country
			// that isStockSupported checks.
			request += "&ISIN=" + stock.getIsin()
				+ "&CODE_MARKET=" + stock.getExchange().getPays().getCode().toUpperCase();
		}

		return new Subscription(request, this);
	}

	@Override
	public void callback(PushObject pushObject, Subscription subscription) {
		// When a message has no notation id, its instrument id is mapped back through
		// instrumentToNotationId before the stocks are looked up.
		String notationId = pushObject.getFormattedValue("ID_NOTATION");
		String instrumentId = pushObject.getFormattedValue("ID_INSTRUMENT");

		// Tente de retrouver l'ID_NOTATION à partir de l'ID_INSTRUMENT
		if (notationId == null && instrumentId != null) {
			notationId = instrumentToNotationId.get(instrumentId);
		}

		Set<Stock> stocks = getStock(notationId);
		// An unknown id is logged as severe only when the subscription is not one held in
		// subscriptions; otherwise the message is dropped silently.
		if (stocks == null) {
			if (!subscriptions.containsValue(subscription)) {
				log.severe("Impossible de trouver une valeur correspondant à l'identifiant Teledata: " + notationId);
			}
			return;
		}
		// Any message matched to a stock marks the stream ACTIVE before the message is processed.
		notifyStateListeners(StreamingState.ACTIVE);
		for (Stock stock : stocks) {
			// Each stock is processed in its own try block, so a parse error for one stock does
			// not stop the others that share the notation id.
			try {
				// The path prefixes match the requests built in getSubscription; a path matching
				// none of them is ignored.
				String request = subscription.getRequest().getPath();

				// Carnet d'ordres
				if (request.startsWith("prices/order_book_list")) {
					processOrderBook(stock, pushObject);
				}

				// Cotations
				else if (request.startsWith("prices/quote")) {
					processPrices(stock, pushObject);
				}

				// Trade en temps réel
				else if (request.startsWith("prices/price")) {
					processTrades(stock, pushObject);
				}

				// Descripteurs futures/options : Settlement / OpenInterest
				else if (request.startsWith("futures/descriptor") || request.startsWith("options/descriptor")) {
					processDescriptor(stock, pushObject);
				}

			} catch (RuntimeException e) {
				log.log(WARNING, "Erreur pendant le traitement du message du flux Teledata ("
						+ stock.getName() + ") : " + pushObject.toDebugString(), e);
			}
		}
	}

	/**
	 * Traite les prix en temps réel.
	 */
	private void processTrades(final Stock stock, final PushObject pushObject) {

		if (debug) {
			out.println("---------- " + pushObject.getRequest().getName()
					+ " " + stock.getName()
					+ " " + fmt.format(new Date())
					+ " ----------");
		}

		// The full recap (type 2) is skipped, so trades come only from incremental updates.
		UpdateEvent e = pushObject.getUpdateEvent();
		// Type 2 : récapitulatif complet
		if (e != null && e.getType() != 2) {

			for (UpdateEvent event : pushObject.getUpdateEvents()) {
				for (String attribute : event.getAttributeNames()) {
					if (debug) {
						out.println(attribute + " : " + pushObject.getRawValue(attribute));
					}

					// NUMBER_PRICES among the changed attributes triggers a trade, which is built
					// from the object's current DATETIME_PRICE, PRICE and VOLUME values.
					if ("NUMBER_PRICES".equals(attribute)) {
						// DATETIME_PRICE is in seconds with a fraction: "12.5" gives 12500 ms.
						long datetime = (long) (1000 * Double.parseDouble(pushObject.getRawValue("DATETIME_PRICE")));
						String cours = pushObject.getRawValue("PRICE");
						String volume = pushObject.getRawValue("VOLUME");
						// An empty or _NA_ volume becomes 0, so Long.parseLong does not fail.
						if (isEmpty(volume)) {
							volume = "0";
						}
						notifyListeners(stock, "LastTick!", new Trade(stock
								, new Date(datetime)
								, Double.parseDouble(cours)
								, Long.parseLong(volume)));
					}
				}
			}
		}
		if (debug) {
			out.println();
			out.flush();
		}
	}

	/**
	 * Traite les prix en temps réel au format MDG.
	 */
	private void processPrices(final Stock stock, final PushObject pushObject) {

		// A recap sends every attribute of the object with recap set to true; otherwise each
		// update event sends only its changed attributes with recap set to false.
		UpdateEvent e = pushObject.getUpdateEvent();
		// Type 2 : récapitulatif complet
		if (e != null && e.getType() == 2) {
			processPrices(stock, pushObject, pushObject.getAttributeNames(), true);
		} else {
			for (UpdateEvent event : pushObject.getUpdateEvents()) {
				processPrices(stock, pushObject, event.getAttributeNames(), false);
			}
		}
	}

	private void processPrices(final Stock stock, final PushObject pushObject
			, String[] attributes, boolean recap) {

		boolean emulatedOrderBook = this.isEmulatedOrderBook(stock);

		// Sorting puts DATETIME_PRICE, TIME_ASK and TIME_BID before all other attributes, with
		// each group in alphabetical order, and drops duplicate names.
		Set<String> sortedAttributes = new TreeSet<String>(TeledataTopicComparator.INSTANCE);
		Collections.addAll(sortedAttributes, attributes);

		if (debug) {
			out.println("---------- " + pushObject.getRequest().getName()
					+ " " + stock.getName()
					+ " " + fmt.format(new Date())
					+ " ----------");
		}

		for (String attribute : sortedAttributes) {
			if (debug) {
				out.println(attribute + " : " + pushObject.getRawValue(attribute));
			}

			String topic = mapping.toAxialTopic(attribute);
			String value = pushObject.getRawValue(attribute);

			// Attributes with no internal topic in the mapping are skipped, as are empty and _NA_
			// values; outside a recap, VOLUME, PRICE and DATETIME_PRICE are not published by this
			// method.
			if (topic != null && !isEmpty(value)) {

				// Heures ask/bid converties en Date
				if ("TIME_ASK".equals(attribute) || "TIME_BID".equals(attribute)) {
					// Keeps milliseconds: "12.345" gives 12345 ms.
					long time = (long) (1000 * Double.parseDouble(pushObject.getRawValue(attribute)));
					notifyListeners(stock, topic, new Date(time));
				}

				// Date du dernier cours, uniquement lors du récapitulatif
				else if ("DATETIME_PRICE".equals(attribute)) {
					if (recap) {
						// Truncates to whole seconds before scaling: "12.345" gives 12000 ms,
						// unlike the ask and bid times above.
						long time = 1000L * (long) Double.parseDouble(pushObject.getRawValue(attribute));
						notifyListeners(stock, topic, new Date(time));
					}
				}

				// Ignore le high/low lorsque les deux sont reçus avec la même valeur
				else if ("HIGH".equals(attribute) || "LOW".equals(attribute)) {
					// Both values are suppressed only when HIGH and LOW are in this same set and
					// equal: HIGH=10.5 with LOW=10.5 sends neither, while HIGH arriving alone is
					// sent.
					String highPrice = pushObject.getRawValue("HIGH");
					String lowPrice = pushObject.getRawValue("LOW");
					if (!sortedAttributes.contains("HIGH")
						|| !sortedAttributes.contains("LOW")
						|| !highPrice.equals(lowPrice)) {
						notifyListeners(stock, topic, value);
					}
				}

				// A l'ouverture, renvoie aussi le plus haut et le plus bas
				else if ("FIRST".equals(attribute)) {
					// FIRST sorts before HIGH and LOW, so the open is published first, followed by
					// high and low taken from the object's current values.
					notifyListeners(stock, topic, value);
					notifyListeners(stock, "HighPrice", pushObject.getRawValue("HIGH"));
					notifyListeners(stock, "LowPrice", pushObject.getRawValue("LOW"));
				}

				// Délai de diffusion des cotations
				else if (recap && "CODE_QUALITY_PRICE".equals(attribute)) {
					String quality = pushObject.getRawValue("CODE_QUALITY_PRICE");
					if (DELAYED.getId().equals(quality)) {
						notifyListeners(stock, "MinutesDelayed", 15);
					} else if (REALTIME.getId().equals(quality)) {
						notifyListeners(stock, "MinutesDelayed", 0);
					}
				}

				else if (!recap && ("VOLUME".equals(attribute)
					|| "PRICE".equals(attribute)
					|| "DATETIME_PRICE".equals(attribute))) {
					// Hors récapitulatif, ces valeurs sont ignorées
				}

				// Données classiques sans traitement particulier
				else {
					notifyListeners(stock, topic, value);
				}

				// EMULATION CARNET D'ORDRES
				if (emulatedOrderBook) {
					// Runs after the branch above, so ask and bid prices and volumes go out both
					// as best-limit topics and as rank 1 of the book; for example, ASK also
					// becomes "A1Price".
					if ("ASK".equals(attribute)) {
						notifyListeners(stock, ((TeledataTopicMapping) this.mapping).toOrderBookTopic("ASK", 1), value);
					} else if ("BID".equals(attribute)) {
						notifyListeners(stock, ((TeledataTopicMapping) this.mapping).toOrderBookTopic("BID", 1), value);
					} else if ("VOLUME_ASK".equals(attribute)) {
						notifyListeners(stock, ((TeledataTopicMapping) this.mapping).toOrderBookTopic("VOLUME_ASK", 1), value);
					} else if ("VOLUME_BID".equals(attribute)) {
						notifyListeners(stock, ((TeledataTopicMapping) this.mapping).toOrderBookTopic("VOLUME_BID", 1), value);
					}
				}
			}
		}
		if (debug) {
			out.println();
			out.flush();
		}
	}

	private void processDescriptor(final Stock stock, final PushObject pushObject) {
		// Settlement price
		String settlementPrice = pushObject.getRawValue("SETTLEMENT_PRICE");
		// Missing values are skipped; present ones are published as doubles.
		if (settlementPrice != null) {
			notifyListeners(stock, "Settlement", Double.parseDouble(settlementPrice));
		}
		// Open Interest
		String openInterest = pushObject.getRawValue("GROSS_OPEN_INTEREST");
		if (openInterest != null) {
			notifyListeners(stock, "OpenInterest", Double.parseDouble(openInterest));
		}
	}

	/**
	 * Traite les messages en format carnet d'ordres.
	 */
	private void processOrderBook(final Stock stock, final PushObject pushObject) {

		// A recap walks every row of the object with the full filter, while an update touches only
		// the rows and filtered attributes its events name.
		UpdateEvent event = pushObject.getUpdateEvent();

		// Type 2 : récapitulatif complet
		if (event != null && event.getType() == 2) {
			// Parcourt les différentes lignes du carnet d'ordres à partir de la ligne 1
			for (int row = 1; row < pushObject.getNumberOfRows(); row++) {
				// Rows start at 1, so a reported row count of 11 yields rows 1 to 10.
				processOrderBook(stock, pushObject, row, ORDERBOOK_FILTER.getAttributeNames());
			}
		} else {
			UpdateEvent[] events = pushObject.getUpdateEvents();
			for (UpdateEvent e : events) {
				processOrderBook(stock, pushObject, e.getRow(), e.getAttributeNames(ORDERBOOK_FILTER));
			}
		}
	}

	private void processOrderBook(final Stock stock, final PushObject pushObject, int row, String[] attributes) {
		// A null attribute list is skipped.
		if (attributes != null) {
			for (String attribute : attributes) {

				// The row becomes the rank in the topic name: row 3 with VOLUME_BID gives
				// "B3Volume".
				String topic = ((TeledataTopicMapping) this.mapping).toOrderBookTopic(attribute, row);
				String value = pushObject.getRawValue(row, attribute);

				if (topic != null && !isEmpty(value)) {
					notifyListeners(stock, topic, value);
				}
			}
		}
	}

	private boolean isEmpty(String value) {
		// Treats null, the _NA_ marker and whitespace-only strings as having no value.
		return value == null || "_NA_".equals(value) || value.trim().length() == 0;
	}

	/**
	 * Renvoie l'identifiant Teledata de la valeur (format <b>ID_NOTATION</b>).
	 */
	public String getStockId(Stock stock) {
		return stock.getId("ID_NOTATION");
	}

	private String getNotationId(Stock stock) {
		PushSession session = (PushSession) sessionManager.getSession();
		try {
			// Exchange ids 1 to 4 query the four-country market list together; any other stock
			// uses its exchange country code. A null exchange id fails unboxing inside the try and
			// ends as a logged null.
			boolean euronext = stock.getExchangeId() >= 1 && stock.getExchangeId() <= 4;
			String market = euronext ? "FR,BE,NL,PT" : stock.getExchange().getPays().getCode();
			MDGObject object = MDGObject.getInstance(session,
					"prices/quote?ISIN=" + stock.getIsin()
					+ "&CODE_MARKET=" + market
					+ "&VERSION=2");
			// Returns null when the session finds no object, which updateIdentifier then records
			// as unsupported.
			return object != null ? object.getRawValue("ID_NOTATION") : null;
		} catch (Exception e) {
			log.log(WARNING, "Erreur pendant la récupération de l'identifiant"
					+ " Teledata de " + stock.getName() + " (session: " + session + ")", e);
			return null;
		}
	}

	private String getInstrumentId(String notationId) {
		PushSession session = (PushSession) sessionManager.getSession();
		try {
			MDGObject object = MDGObject.getInstance(session,
					"general/notation_list?VERSION=2&ID_NOTATION=" + notationId);
			// The instrument id is read from row 1 of the notation list.
			return object != null ? object.getRawValue(1, "ID_INSTRUMENT") : null;
		} catch (Exception e) {
			log.log(WARNING, "Erreur pendant la récupération de l'ID_INSTRUMENT à partir de l'ID_NOTATION"
					+ " " + notationId + " (session: " + session + ")", e);
			return null;
		}
	}

	class Worker extends Thread {

		Worker() {
			setName("TeledataStreaming.Worker");
			setDaemon(true);
		}

		private List<StreamingAction> getActions() throws InterruptedException {
			List<StreamingAction> list = new ArrayList<StreamingAction>();
			// Blocks until one action arrives, then waits 150 ms so that actions queued in the
			// meantime are drained into the same list.
			list.add(actions.take());
			Thread.sleep(150); // Attend 150 ms
			actions.drainTo(list);
			return list;
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					List<StreamingAction> actions = getActions();
					List<StreamingAction> list = new ArrayList<StreamingAction>();
					// Splits the list into runs of the same direction in queue order: [sub, sub,
					// unsub, sub] becomes three calls to updateSubscriptions.
					for (StreamingAction action : actions) {
						if (!list.isEmpty() && list.get(0).isSubscribe() != action.isSubscribe()) {
							updateSubscriptions(list);
							list.clear();
							list.add(action);
						} else {
							list.add(action);
						}
					}
					if (!list.isEmpty()) {
						updateSubscriptions(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
