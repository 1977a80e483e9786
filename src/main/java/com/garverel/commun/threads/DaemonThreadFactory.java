package com.garverel.commun.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A factory for creating DaemonThread objects.
 */
public class DaemonThreadFactory implements ThreadFactory {

	/** The delegate. */
	private ThreadFactory delegate;

	/**
	 * Instantiates a new daemon thread factory.
	 */
	public DaemonThreadFactory() {
		// The no-argument form wraps the JDK default factory, so thread names and groups come from
		// it and only the daemon flag changes.
		this(Executors.defaultThreadFactory());
	}

	/**
	 * Instantiates a new daemon thread factory.
	 *
	 * @param targetThreadFactory the target thread factory
	 */
	public DaemonThreadFactory(ThreadFactory targetThreadFactory) {
		delegate = targetThreadFactory;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
	 */
	@Override
	public Thread newThread(Runnable r) {
		Thread t = delegate.newThread(r);
		// Daemon threads never keep the JVM alive once the last non-daemon thread ends.
		t.setDaemon(true);
		return t;
	}

}
