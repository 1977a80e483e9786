package com.garverel.axialfinance.bourse.search;

import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.Collection;

/**
 * Interface d'un moteur de recherche d'instruments financiers.
 */
public interface StockSearchProvider {

	/**
	 * Nom visible du provider.
	 * @return Nom du provider.
	 */
	String getName();

	/**
	 * Recherche d'instruments à partir du texte saisi par l'utilisateur.
	 * @param filtre Filtre de recherche saisi par l'utilisateur.
	 * @param marche Etablissement boursier (null si non précisé).
	 * @param secteur Segment (null si non précisé).
	 * @return Liste des instruments correspondant au filtre.
	 */
	public Collection<Stock> search(String filtre, Exchange marche, SegmentType secteur);

}
