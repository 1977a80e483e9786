package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Durees d'historique proposees par les menus et les dialogues du graphe.
 */
public final class DurationPresets {

	private DurationPresets() {
	}

	/** Durees du menu des graphes, du jour a dix ans. */
	public static Duration[] getDurationChoices() {
		// A clone, so callers cannot alter the shared short-period array.
		return Duration.SHORT_PERIODS.clone();
	}

	/** Durees courtes puis les durees longues qui les prolongent, jusqu'a quarante ans. */
	public static Duration[] getExtendedDurationChoices() {
		// Long periods are added only after the entry equal to the longest short period; if none
		// matches, the result is just the short periods.
		List<Duration> choices = new ArrayList<>(Arrays.asList(Duration.SHORT_PERIODS));
		Duration longest = Duration.SHORT_PERIODS[Duration.SHORT_PERIODS.length - 1];
		boolean after = false;
		for (Duration d : Duration.LONG_PERIODS) {
			if (after) {
				choices.add(d);
			}
			// Set after the add check, so the matching entry itself is not added twice.
			after |= d.equals(longest);
		}
		return choices.toArray(new Duration[0]);
	}
}
