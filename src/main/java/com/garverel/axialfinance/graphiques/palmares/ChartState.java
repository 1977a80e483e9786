/*
 * Holds a chart's load state, starting as EMPTY; a null state also counts as empty, and only
 * PRE_LOADED or LOADED count as loaded.
 */
package com.garverel.axialfinance.graphiques.palmares;

public class ChartState {

	private LoadState state = LoadState.EMPTY;

	public void setState( LoadState state ) {
		this.state = state;
	}

	public boolean isEmpty() {
		return state == null || state == LoadState.EMPTY;
	}

	public boolean isLoaded() {
		return state == LoadState.PRE_LOADED || state == LoadState.LOADED;
	}

	public LoadState getState() {
		return state;
	}
}
