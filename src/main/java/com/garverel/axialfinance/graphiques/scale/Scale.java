package com.garverel.axialfinance.graphiques.scale;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Échelle verticale de valeurs : conversion entre valeurs et ordonnées dans un rectangle, et
 * graduations d'un pas choisi pour que leurs libellés ne se chevauchent pas.
 */
public abstract class Scale {

	/** Écart minimal, en pixels, entre deux graduations. */
	private static final int MIN_TICK_SPACING = 40;

	private final String label;
	/**
	 * Starts as [0, 1] with automatic range on.
	 */
	private ChartDataKey range = new ChartDataKey(0.0, 1.0);
	private boolean autoRange = true;
	private boolean enabled = true;
	private Formats formats;
	private Rectangle bounds = new Rectangle(0, 0, 400, 300);
	private ScaleUnit unit = ScaleUnit.DEFAULT;
	private FormatEntry tickUnit;

	protected Scale(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public ChartDataKey getRange() {
		return range;
	}

	/** Fixe la plage ; l'ajustement automatique est désactivé. */
	public void setRange(ChartDataKey range) {
		// Does not recompute the step; tickUnit keeps the value from the last refresh.
		this.range = range;
		this.autoRange = false;
	}

	/** Fixe la plage choisie par l'utilisateur (glissement) et recalcule le pas. */
	public void applyRange(ChartDataKey range) {
		// Unlike setRange, this leaves autoRange unchanged and recomputes the step at once.
		this.range = range;
		refresh();
	}

	public boolean isAutoRange() {
		return autoRange;
	}

	public void setAutoRange(boolean autoRange) {
		this.autoRange = autoRange;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFormats(Formats formats) {
		this.formats = formats;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public void setUnit(ScaleUnit unit) {
		this.unit = unit;
	}

	/** Recalcule le pas de graduation pour la plage et la hauteur courantes. */
	public void refresh() {
		if (formats == null || bounds.getHeight() <= 0) {
			// With no formats or no height there is no step, and computeTicks returns nothing.
			tickUnit = null;
			return;
		}
		// A height of 300 gives 300 / 40 = 7 ticks. Heights below 40 still allow one tick.
		int maxTicks = Math.max(1, (int) (bounds.getHeight() / MIN_TICK_SPACING));
		// For range [0, 70] and 7 ticks the raw step is 10. The smallest listed step of at least
		// 10 is used.
		tickUnit = formats.getCeilingUnit(stepFor(maxTicks));
	}

	/** Pas de valeur qui donne au plus le nombre de graduations donné. */
	protected double stepFor(int maxTicks) {
		return range.getLength() / maxTicks;
	}

	/** Ordonnée de la valeur dans le rectangle courant. */
	public double toPosition(double value) {
		return valueToPosition(value, bounds);
	}

	/** Valeur à l'ordonnée donnée du rectangle. */
	public double convert(double position, Rectangle area, ScaleUnit unit) {
		// Screen y grows downward, so the ratio is measured up from the bottom edge.
		double ratio = (area.getMaxY() - position) / area.getHeight();
		return fromRatio(ratio);
	}

	protected double valueToPosition(double value, Rectangle area) {
		// Ratio 0 maps to the bottom (maxY) and ratio 1 to the top.
		return area.getMaxY() - toRatio(value) * area.getHeight();
	}

	/** Part de la hauteur (0 en bas, 1 en haut) où se place la valeur. */
	protected abstract double toRatio(double value);

	/** Valeur placée à la part de la hauteur donnée. */
	protected abstract double fromRatio(double ratio);

	/**
	 * Les graduations visibles, du bas vers le haut : les multiples du pas compris dans la plage.
	 */
	public List<ScaleLine> computeTicks(Graphics2D g, Rectangle area, ScaleUnit unit) {
		List<ScaleLine> ticks = new ArrayList<ScaleLine>();
		if (!enabled) {
			return ticks;
		}
		if (tickUnit == null) {
			// The step is computed on first use when no refresh has happened yet.
			refresh();
		}
		// A zero or negative step would never advance the loop.
		if (tickUnit == null || tickUnit.getSize() <= 0.0) {
			return ticks;
		}
		double step = tickUnit.getSize();
		// The first multiple of the step at or above min: min 13 with step 5 gives 15.
		double first = Math.ceil(range.getMin() / step) * step;
		// The 1000 cap bounds the loop. Values accumulate by repeated addition, so rounding can
		// drift.
		for (double value = first; value <= range.getMax() && ticks.size() < 1000; value += step) {
			// Positions use the area passed in, while the step was chosen from the stored bounds.
			ticks.add(new DataPoint(value, tickUnit.format(value), valueToPosition(value, area)));
		}
		return ticks;
	}
}
