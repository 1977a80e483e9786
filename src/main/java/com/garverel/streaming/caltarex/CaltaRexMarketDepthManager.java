/*
 * Forwards each market depth call to a wrapped caltaRex MarketDepthManager, but only while an
 * enabled flag is true. When the flag is false, subscribe, unsubscribe, depth info, connect and
 * disconnect return without doing anything. getStatus is the one method that always reaches the
 * delegate. CaltaRexReplaySession turns the flag off, and so does CaltaRexSessionManager when the
 * account is not entitled to market depth, so callers can keep using the same interface.
 */
package com.garverel.streaming.caltarex;

import com.garverel.caltarex.CaltaRexCompositeConnectionListener;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.MarketDepthManager;

/**
 * Wrappe le MarketDepthManager caltaRex pour pouvoir être désactivé.
 *
 */
class CaltaRexMarketDepthManager extends CaltaRexCompositeConnectionListener implements MarketDepthManager {

	/** Manager implémentant la connexion caltaRex */
	private MarketDepthManager delegate;

	/** Indique si les appels sont transmis au manager caltaRex */
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The flag is read on each call and is not synchronized. Flipping it only affects later calls.
	 * Subscriptions already passed to the delegate stay in place, and later unsubscribes no longer
	 * reach it.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public CaltaRexMarketDepthManager(MarketDepthManager delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public void subscribe(String symbol, MarketDepthListener marketDepthListener, MarketDepth.TYPE type) {
		if (enabled)  {
			delegate.subscribe(symbol, marketDepthListener, type);
		}
	}

	@Override
	public void unsubscribe(String symbol, MarketDepthListener marketDepthListener, MarketDepth.TYPE type) {
		if (enabled)  {
			delegate.unsubscribe(symbol, marketDepthListener, type);
		}
	}

	@Override
	public void subscribe(String symbol, MarketDepthListener marketDepthListener, MarketDepthRequest marketDepthRequest) {
		if (enabled)  {
			delegate.subscribe(symbol, marketDepthListener, marketDepthRequest);
		}
	}

	@Override
	public void unsubscribe(String symbol, MarketDepthListener marketDepthListener, Long turnAround) {
		if (enabled)  {
			delegate.unsubscribe(symbol, marketDepthListener, turnAround);
		}
	}

	@Override
	public void subscribeNetOrderSymbols(String exchange, MarketDepthListener listener, NetOrderImbalanceRequest request) {
		if (enabled)  {
			delegate.subscribeNetOrderSymbols(exchange, listener, request);
		}
	}

	@Override
	public void unsubscribeNetOrderSymbols(String exchange, MarketDepthListener listener, int turnAround) {
		if (enabled)  {
			delegate.unsubscribeNetOrderSymbols(exchange, listener, turnAround);
		}
	}

	@Override
	public void getDepthInfo(String symbol, MarketDepthListener listener) {
		if (enabled)  {
			delegate.getDepthInfo(symbol, listener);
		}
	}

	/**
	 * Passes this wrapper itself, a CaltaRexCompositeConnectionListener, as the connection
	 * listener. CaltaRexSessionManager adds its listeners to the wrapper before calling this
	 * method.
	 */
	public void connect(ConnectionSettings connectionSettings) throws ResourceManagerException {
		if (enabled)  {
			delegate.connect(connectionSettings, this);
		}
	}

	@Override
	public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
		if (enabled)  {
			delegate.connect(connectionSettings, connectionListener);
		}
	}

	@Override
	public void disconnect() throws ResourceManagerException {
		// Skipped while disabled, so CaltaRexSession.disconnect never reaches the delegate of a
		// manager whose flag was turned off.
		if (enabled)  {
			delegate.disconnect();
		}
	}

	@Override
	public ResourceStatus getStatus() {
		// Not guarded by the flag, so a disabled wrapper still reports the delegate's real status.
		return delegate.getStatus();
	}
}
