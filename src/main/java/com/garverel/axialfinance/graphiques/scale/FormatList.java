/*
 * Keeps tick steps sorted ascending by sorting again after every add, so the linear scan in
 * getCeilingUnit returns the smallest step at least as large as requested.
 */
package com.garverel.axialfinance.graphiques.scale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Liste des pas de graduation, triée par taille.
 */
public class FormatList implements Formats {

	private final List<FormatEntry> entries = new ArrayList<FormatEntry>();

	public void add(FormatEntry entry) {
		entries.add(entry);
		Collections.sort(entries);
	}

	@Override
	public FormatEntry getCeilingUnit(double size) {
		for (FormatEntry entry : entries) {
			if (entry.getSize() >= size) {
				return entry;
			}
		}
		// When no step is large enough, this falls back to the largest one. An empty list gives
		// null.
		return entries.isEmpty() ? null : entries.get(entries.size() - 1);
	}
}
