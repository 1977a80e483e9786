package com.garverel.axialfinance.trading.strategies.equity;

import java.awt.Color;

/**
 * Colours of the equity curves, by the curve's index; they repeat after the last one.
 */
final class SeriesColors {

	private static final Color[] COLORS = { new Color(0, 102, 204), new Color(204, 0, 0), new Color(0, 153, 0),
			new Color(255, 128, 0), new Color(153, 0, 153), new Color(0, 153, 153), new Color(102, 51, 0),
			new Color(255, 0, 255), new Color(128, 128, 0), new Color(0, 0, 128) };

	private SeriesColors() {
	}

	static Color colorAt(int index) {
		// floorMod keeps any index in range, even a negative one: 10 gives the first colour and -1
		// the last.
		return COLORS[Math.floorMod(index, COLORS.length)];
	}
}
