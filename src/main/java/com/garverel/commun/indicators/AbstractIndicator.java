package com.garverel.commun.indicators;

/**
 * Base for indicators that can read their window to the right (higher indexes) instead of the
 * left.
 */
public abstract class AbstractIndicator implements Series {

	protected boolean forward; // Lire les valeurs vers la droite

	/**
	 * Returns this so it can be chained right after construction; there is no way to turn it back
	 * off.
	 */
	public AbstractIndicator setForward() {
		forward = true;
		return this;
	}

}
