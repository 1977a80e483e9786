package com.garverel.axialfinance.ui.syntax;

/**
 * Interface qui donne l'index d'un style à partir de son nom.
 * 
 */
public interface StyleIndex {

    /**
     * Récupère l'ID entier correspondant au nom de style spécifié.
     * 
     * @param styleName
     *            le nom du style à récupérer
     * @return l'ID du style
     */
    public int indexOfStyle(String styleName);
}
