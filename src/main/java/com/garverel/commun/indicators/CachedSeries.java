package com.garverel.commun.indicators;

/**
 * Une implémentation de {@link Series} stockant les valeurs déjà calculées. <br>
 * Les valeurs ne sont calculées qu'au besoin. <br>
 * Un CachedSerie peut être appliqué sur une autre Serie.
 *
 */
public final class CachedSeries implements Series {

	/**
	 * Null means not yet computed; Double is boxed so a real 0.0 or NaN can be cached too.
	 */
	private Double[] cache; // tableau de valeurs, taille extensible
	private final Series source;

	/**
	 * Instantiates a new cached series.
	 *
	 * @param series the source series
	 */
	public CachedSeries(Series series) {
		cache = new Double[256]; // taille initiale
		source = series;
	}

	@Override
	public final double valueAt(int index) {
		// Negative indexes are never cached or passed to the source; they read as NaN.
		if (index >= 0) {
			ensureCapacity(index);
			Double v = cache[index];
			if (v == null) {
				double value = source.valueAt(index);
				cache[index] = value;
				return value;
			} else {
				return v;
			}
		} else {
			return Double.NaN;
		}
	}

	private void ensureCapacity(int index) {
		if (index >= cache.length) {
			// Doubling the requested index always leaves room: index 300 grows the array to 600.
			Double[] tmp = new Double[2 * index];
			System.arraycopy(cache, 0, tmp, 0, cache.length);
			cache = tmp;
		}
	}

	/** Retourne une valeur de la cache si elle y est actuellement. */
	public Double cachedValue(int index) {
		// Does not compute; returns null for values not yet asked for, so callers can tell missing
		// from NaN.
		return index >= 0 && index < cache.length ? cache[index] : null;
	}
}
