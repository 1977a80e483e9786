/*
 * Holds the tick list of one periodicity. getTicks and setTicks hand over the list itself, so
 * appends through addTick or the returned list reach every reader of the series.
 */
package com.garverel.axialfinance.commons;

import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.List;

public class TickSeries { 

	private Periodicite periodicite;
	private List<Tick> ticks;
	/**
	 * revision and count are only stored and returned here.
	 */
	private int revision;
	private int count;

	public TickSeries(Periodicite periodicite) {
		this(periodicite, new ArrayList<>());
	}

	public TickSeries(Periodicite periodicite, List<Tick> ticks) {
		this.periodicite = periodicite;
		this.ticks = ticks;
	}

	public Periodicite getPeriodicite() {
		return periodicite;
	}

	public List<Tick> getTicks() {
		return ticks;
	}

	public void setTicks(List<Tick> ticks) {
		this.ticks = ticks;
	}

	public Tick getTick(int index) {
		// An out-of-range index or a null list gives null instead of an exception.
		if (ticks == null || index < 0 || index >= ticks.size()) {
			return null;
		}
		return ticks.get(index);
	}

	public void addTick(Tick tick) {
		ticks.add(tick);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int size() {
		return ticks != null ? ticks.size() : 0;
	}

	/**
	 * True once ticks have been stored in the series.
	 */
	public boolean isLoaded() {
		return size() > 0;
	}

	public boolean isEmpty() {
		return ticks.isEmpty();
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

}
