package com.garverel.caltarex;

import com.caltarex.jstandard.event.ConnectionEvent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.StampedLock;

/**
 * Gate that is closed until onConnected. The write lock is held while closed, so readers
 * block until it is released.
 */
public class CaltaRexConnectionBarrier extends CaltaRexAbstractConnectionListener {

	private ReadWriteLock lock = new StampedLock().asReadWriteLock();
	private int timeout;
	private boolean closed;

	public CaltaRexConnectionBarrier() {
		this(30);
	}

	public CaltaRexConnectionBarrier(int timeout) {
		this.timeout = timeout;
		lock.writeLock().lock();
		closed = true;
	}

	/**
	 * Only checks that the gate is open: the read lock is released at once, and false means the
	 * timeout in seconds passed while closed.
	 */
	public boolean await() throws InterruptedException {
		boolean ok = lock.readLock().tryLock(timeout, TimeUnit.SECONDS);
		if (ok) {
			lock.readLock().unlock();
		}
		return ok;
	}

	@Override
	public synchronized void onConnected(ConnectionEvent event) {
		if (closed) {
			closed = false;
			lock.writeLock().unlock();
		}
	}

	/**
	 * Closes the gate again. The write lock is taken only while the gate is open.
	 */
	@Override
	public synchronized void onDisconnecting(ConnectionEvent event) {
		if (!closed) {
			lock.writeLock().lock();
			closed = true;
		}
	}

	@Override
	public synchronized void onDisconnected(ConnectionEvent event) {
		if (!closed) {
			lock.writeLock().lock();
			closed = true;
		}
	}

	@Override
	public void onError(ConnectionEvent event) {
	}
}
