/*
 * Value object for one download notification: the first constructor carries progress (file,
 * current and total length, increment), the second an error message and its cause; fields set only
 * by the other constructor stay null or zero.
 */
package com.garverel.update;

/**
 * Evénement déclenché par DownloadListener, encapsulant la progression du téléchargement ou l'erreur intervenue
 */
public class DownloadEvent {

	private String file;

	private int currentLength;

	private int totalLength;

	private int increment;

	private String message;

	private Throwable throwable;

	/**
	 * The opening event sent by CommoditiesUpdater uses a null file and zero current length and
	 * increment.
	 */
	public DownloadEvent(String file, int currentLength, int totalLength, int increment) {
		this.file = file;
		this.currentLength = currentLength;
		this.totalLength = totalLength;
		this.increment = increment;
	}

	public DownloadEvent(String message, Throwable throwable) {
		this.message = message;
		this.throwable = throwable;
	}

	public String getFile() {
		return file;
	}

	public int getCurrentLength() {
        return currentLength;
    }

	public int getTotalLength() {
		return totalLength;
	}

	public int getIncrement() {
        return increment;
    }

	public String getMessage() {
		return message;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
