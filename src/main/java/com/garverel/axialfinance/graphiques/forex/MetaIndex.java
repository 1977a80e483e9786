package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Indice de performance d'une devise (ressource forex.indices/meta.indices.xml) : un panier pondéré
 * de paires de devises, chacune lue dans le sens où la devise de l'indice monte.
 */
public class MetaIndex {

	private long id;
	private String name;
	private String devise;
	private boolean selected;
	private LineStyle lineStyle;
	/** Les composantes, par id de valeur, dans l'ordre du fichier. */
	private final Map<Long, Underlying> entries = new LinkedHashMap<>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDevise() {
		return devise;
	}

	public void setDevise(String devise) {
		this.devise = devise;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void addEntry(Underlying underlying) {
		// Une composante de même id remplace la précédente et garde la place de la première dans
		// l'ordre, car une LinkedHashMap conserve la position d'insertion d'une clé remise.
		entries.put(underlying.getId(), underlying);
	}

	public Map<Long, Underlying> getEntries() {
		// Renvoie la map elle-même : ce que l'appelant y change modifie l'indice.
		return entries;
	}

	/** Rattache chaque composante à sa valeur du référentiel ; une valeur inconnue reste sans titre. */
	public void loadStocks() {
		for (Underlying underlying : entries.values()) {
			// L'id de la composante sert d'id de valeur du référentiel ; sans cet appel, getStocks
			// renvoie une liste vide.
			underlying.setStock(StockRepository.getInstance().getStockById(underlying.getId()));
		}
	}

	/** Les valeurs connues des composantes. */
	public List<Stock> getStocks() {
		List<Stock> stocks = new ArrayList<>();
		for (Underlying underlying : entries.values()) {
			if (underlying.getStock() != null) {
				stocks.add(underlying.getStock());
			}
		}
		return stocks;
	}

	/** La somme des poids des composantes actives, qui ramène la somme pondérée à une moyenne. */
	public double getSelectedTotal() {
		double total = 0;
		for (Underlying underlying : entries.values()) {
			// Exemple : poids 2 et 3 actifs, 5 inactif, donne 5 ; sans composante active le total
			// vaut 0.
			if (underlying.isActive()) {
				total += underlying.getWeight();
			}
		}
		return total;
	}

	/**
	 * La paire est cotée dans la devise de l'indice (USD/EUR pour l'indice EUR) : sa hausse est une
	 * baisse de la devise, ses cours sont donc inversés.
	 */
	public boolean isForeignCurrency(Stock stock) {
		// Sans devise, aucune paire n'est inversée ; la comparaison respecte la casse.
		return devise != null && devise.equals(stock.getDevise());
	}

	@Override
	public String toString() {
		return name;
	}
}
