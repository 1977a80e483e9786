/*
 * Waits once for the first connection outcome: onConnected, onDisconnected and onError each
 * release a single-count latch, and await blocks up to the timeout in seconds, 30 by default,
 * returning false if no event came. After a true return, isConnected and getConnectionException
 * tell which event it was; later events still update these fields but cannot re-arm the latch.
 */
package com.garverel.caltarex;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.exception.ConnectionException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CaltaRexConnectionListener extends CaltaRexAbstractConnectionListener {

	private CountDownLatch latch = new CountDownLatch(1);
	private boolean connected;
	private ConnectionException exception;
	private int timeout;

	public CaltaRexConnectionListener() {
		this(30);
	}

	public CaltaRexConnectionListener(int timeout) {
		this.timeout = timeout;
	}

	public boolean await() throws InterruptedException {
		return latch.await(timeout, TimeUnit.SECONDS);
	}

	public boolean isConnected() {
		return connected;
	}

	public ConnectionException getConnectionException() {
		return exception;
	}

	@Override
	public void onConnected(ConnectionEvent event) {
		connected = true;
		latch.countDown();
	}

	@Override
	public void onDisconnected(ConnectionEvent event) {
		connected = false;
		latch.countDown();
	}

	@Override
	public void onError(ConnectionEvent event) {
		exception = event.getConnectionException();
		latch.countDown();
	}
}
