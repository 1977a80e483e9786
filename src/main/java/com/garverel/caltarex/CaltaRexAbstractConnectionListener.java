/*
 * A ConnectionListener in which every callback has an empty body, so subclasses override only the
 * events they need and ignore the rest.
 */
package com.garverel.caltarex;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;

public class CaltaRexAbstractConnectionListener implements ConnectionListener {

	@Override
	public void onConnecting(ConnectionEvent event) {

	}

	@Override
	public void onConnected(ConnectionEvent event) {

	}

	@Override
	public void onDisconnecting(ConnectionEvent event) {

	}

	@Override
	public void onDisconnected(ConnectionEvent event) {

	}

	@Override
	public void onError(ConnectionEvent event) {

	}
}
