package com.garverel.commun.indicators;

/**
 * Indexes are positions in a history; implementations here return NaN for positions with no data.
 */
public interface Series {

	/**
	 * Retourne la valeur à une certaine position de la série. <br>
	 * <br>
	 * En fait c'est un Function&lt;Integer, Double&gt;.
	 * 
	 * @param index la position dans la série
	 * @return la valeur de l'index
	 */
	public double valueAt(int index);
}
