package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

	/**
	 * Listener notified when a line style is changed.
	 */
	public interface StyleListener {
		/**
		 * source is the label whose style changed, and style is its new style.
		 */
		public void styleChanged(LineStyle style, LineStyleLabel source);
	}
