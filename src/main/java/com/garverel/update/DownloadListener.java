package com.garverel.update;

/**
 * Interface des évènements de progression
 */
public interface DownloadListener {

	/**
	 * Called with progress events.
	 */
	void update(DownloadEvent event);

	/**
	 * Called with error events.
	 */
	void error(DownloadEvent event);

	void done();
}
