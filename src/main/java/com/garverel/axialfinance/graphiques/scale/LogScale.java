package com.garverel.axialfinance.graphiques.scale;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Échelle logarithmique (base 10) : des variations égales en pourcentage ont la même hauteur.
 * Les bornes doivent être positives.
 */
public class LogScale extends Scale {

	public LogScale(String label) {
		super(label);
	}

	private static double log(double value) {
		// Clamping to MIN_NORMAL keeps zero or negative values from giving -Infinity or NaN.
		return Math.log10(Math.max(value, Double.MIN_NORMAL));
	}

	@Override
	protected double toRatio(double value) {
		double min = log(getRange().getMin());
		double length = log(getRange().getMax()) - min;
		// For range [10, 1000], value 100 gives (2 - 1) / 2 = 0.5.
		return length == 0.0 ? 0.5 : (log(value) - min) / length;
	}

	@Override
	protected double fromRatio(double ratio) {
		double min = log(getRange().getMin());
		return Math.pow(10.0, min + ratio * (log(getRange().getMax()) - min));
	}

	/**
	 * Les graduations restent celles d'un pas constant, ramenées au bas de la plage, et sont
	 * espacées selon la position logarithmique de leur valeur.
	 */
	@Override
	public List<ScaleLine> computeTicks(Graphics2D g, Rectangle area, ScaleUnit unit) {
		List<ScaleLine> ticks = super.computeTicks(g, area, unit);
		List<ScaleLine> spaced = new ArrayList<ScaleLine>();
		// Ticks run bottom to top, so positions decrease. Starting at MAX_VALUE means the first
		// tick is always kept.
		double lastPosition = Double.MAX_VALUE;
		for (ScaleLine tick : ticks) {
			// The base class only creates DataPoint ticks, so the cast holds.
			double position = ((DataPoint) tick).getPosition();
			// A tick is kept only if it is at least 12 pixels above the last kept one.
			if (lastPosition - position >= 12.0) {
				spaced.add(tick);
				lastPosition = position;
			}
		}
		return spaced;
	}
}
