package com.garverel.axialfinance.graphiques;

/**
 * Liste les états des frames  {@link BaseFrame} gérés par le gestionnaire 
 * des espaces de travail {@link WorkspaceManager}.
 */
public enum FrameState {
	/**
	 * Persisted by ordinal through setStateIndex, so new states must be added at the end.
	 */
	CLOSED, OPEN, ICONIFIED, EXTENDED
}
