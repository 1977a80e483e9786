package com.garverel.commun.indicators;

import com.garverel.commons.Tick;

/**
 * Une série de tick. <br>
 * <br>
 * En fait c'est une Function&lt;Integer, Tick&gt;
 */
public interface TickSeries {

	/**
	 * Retourne le tick à une certaine position de l'historique.
	 * 
	 * @param index la position dans l'historique
	 * @return le tick de l'index
	 */
	public Tick tickAt(int index);
}
