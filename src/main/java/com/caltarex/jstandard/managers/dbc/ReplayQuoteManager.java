/*
 * Replays recorded quote traffic from a capture file to listeners registered per symbol, in place
 * of a live feed. subscribe adds a listener to its symbol's set and starts the base class's replay
 * worker. The worker decodes each recorded message as a call on the single QuoteManagerListener
 * delegate, which looks up the event's symbol in quoteListenerMap and forwards the call to each
 * listener there. Chain, request, option and key lookup operations have empty bodies, so they
 * never produce a callback.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.QuoteManager;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReplayQuoteManager extends ReplayResourceManager<QuoteManager, ReplayQuoteManager.QuoteManagerListener> implements QuoteManager {

	/**
	 * Maps each symbol to its listeners; subscribe creates the set lazily, and unsubscribe removes
	 * a listener but leaves the set in the map even when it becomes empty.
	 */
	private Map<String, Set<QuoteListener>> quoteListenerMap = new ConcurrentHashMap<String, Set<QuoteListener>>();
	
	/**
	 * Callbacks for symbols with no entry are dropped; because the try wraps the whole loop, an
	 * exception from one listener is printed and the rest of that set miss that event.
	 */
	public class QuoteManagerListener extends WebSocketConnectionListener implements QuoteListener {

		public QuoteManagerListener() {
			super(ReplayQuoteManager.this);
		}

		@Override
		public void onUpdate(QuoteEvent quoteEvent) {
			try {
				Set<QuoteListener> l = quoteListenerMap.get(quoteEvent.getSymbol());
				if (l != null) {
					for (QuoteListener quoteListener : l) {
						quoteListener.onUpdate(quoteEvent);
					}
				}
			} catch(Exception e) { e.printStackTrace(); }
		}

		@Override
		public void onAdded(SymbolEvent symbolEvent) {
			try {
				Set<QuoteListener> l = quoteListenerMap.get(symbolEvent.getSymbol());
				if (l != null) {
					for (QuoteListener quoteListener : l) {
						quoteListener.onAdded(symbolEvent);
					}
				}
			} catch(Exception e) { e.printStackTrace(); }
		}

		@Override
		public void onDeleted(SymbolEvent symbolEvent) {
			try {
				Set<QuoteListener> l = quoteListenerMap.get(symbolEvent.getSymbol());
				if (l != null) {
					for (QuoteListener quoteListener : l) {
						quoteListener.onDeleted(symbolEvent);
					}
				}
			} catch(Exception e) { e.printStackTrace(); }
		}

		public void onError(StatusEvent statusEvent) {
		}

		@Override
		public void onError(SymbolEvent symbolEvent) {
			try {
				Set<QuoteListener> l = quoteListenerMap.get(symbolEvent.getSymbol());
				if (l != null) {
					for (QuoteListener quoteListener : l) {
						quoteListener.onError(symbolEvent);
					}
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * One instance per manager; getClientDelegate returns it for every replayed message.
	 */
	private QuoteManagerListener clientDelegate = new QuoteManagerListener();

	public ReplayQuoteManager(File file) {
		super(file);
	}
	
	@Override
	protected QuoteManagerListener getClientDelegate() {
		return clientDelegate;
	}

	@Override
	public void subscribe(String symbol, QuoteListener quoteListener) {
		// The per-symbol set is copied on write, so adding while the worker iterates it is safe.
		Set<QuoteListener> l = quoteListenerMap.computeIfAbsent(symbol, k -> new CopyOnWriteArraySet<QuoteListener>());
		l.add(quoteListener);
		// Replay begins on the first subscribe and later calls do not restart it, so a symbol
		// subscribed after its messages were replayed receives nothing.
		start();
	}

	@Override
	public void unsubscribe(String symbol, QuoteListener quoteListener) {
		// Unknown symbol: nothing to remove.
		Set<QuoteListener> l = quoteListenerMap.get(symbol);
		if (l != null) {
			l.remove(quoteListener);
		}
	}

	@Override
	public void subscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest) { }

	@Override
	public void unsubscribeChain(String symbol, QuoteListener quoteListener, QuoteRequest quoteRequest) { }

	@Override
	public void request(String symbol, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) { }

	@Override
	public void request(String[] symbol, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) { }

	@Override
	public void requestStockOptionRoots(String symbol, StockOptionRootsListener stockOptionRootsListener) { }

	@Override
	public void requestOptionMonths(String symbol, OptionMonthsListener optionMonthsListener, QuoteRequest quoteRequest) { }

	@Override
	public void keyLookup(String symbol, LOOKUPTYPE lookuptype, QuoteKeyListener quoteKeyListener) { }
	
}
