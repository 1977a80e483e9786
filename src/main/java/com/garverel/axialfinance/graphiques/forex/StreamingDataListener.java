package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.palmares.LoadState;
import com.garverel.streaming.StreamingEvent;

/**
 * Interface listener des callbacks emis par la source de donnees du graphique.
 */
public interface StreamingDataListener {

	/**
	 * Appele au chargement des ticks de la source de donnee.
	 */
	public abstract void onTicksLoaded(Object source, Periodicite p, LoadState state);
	
	/**
	 * Appele lors d'une reinitialisation. 
	 */
	public abstract void onReset(Object stock);
	
	/**
	 * Appele lorsqu'un evenement de streaming arrive.
	 */
	public abstract void onStreamingEvent(Object source, StreamingEvent e);
}
