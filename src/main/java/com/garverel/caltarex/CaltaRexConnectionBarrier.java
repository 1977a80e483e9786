package com.garverel.caltarex;

import com.caltarex.jstandard.event.ConnectionEvent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Gate that is closed until onConnected. The constructing thread holds the write lock, so readers
 * block until it is released.
 */
public class CaltaRexConnectionBarrier extends CaltaRexAbstractConnectionListener {

	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private int timeout;

	public CaltaRexConnectionBarrier() {
		this(30);
	}

	public CaltaRexConnectionBarrier(int timeout) {
		this.timeout = timeout;
		lock.writeLock().lock();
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
	public void onConnected(ConnectionEvent event) {
		lock.writeLock().unlock();
	}

	/**
	 * Closes the gate again. The write lock is reentrant, so each lock here adds to the hold
	 * count.
	 */
	@Override
	public void onDisconnecting(ConnectionEvent event) {
		lock.writeLock().lock();
	}

	@Override
	public void onDisconnected(ConnectionEvent event) {
		lock.writeLock().lock();
	}

	@Override
	public void onError(ConnectionEvent event) {
	}
}
