package com.garverel.axialfinance.bourse.search;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Implémentation de la recherche via la base locale.
 */
public class HsqlStockSearch implements StockSearchProvider {

	@Override
	public String getName() {
		return "HSQL";
	}

	@Override
	public Collection<Stock> search(String text, Exchange marche, SegmentType secteur) {
		// Keyed by stock id in insertion order: exact-mnemonic hits come first and a stock found
		// again by name or ISIN keeps its first position.
		Map<Long, Stock> stocks = new LinkedHashMap<Long, Stock>();
		// Recherche par nemonique (ticker)
		for (Stock stock : StockRepository.getInstance().findByExactMnemo(text, marche)) {
			stocks.put(stock.getId(), stock);
		}
		// Recherche par nom
		Set<Stock> results = new TreeSet<>(createComparator());
		// Name search is skipped for blank text; the mnemonic search still runs with the raw text.
		if (StringUtils.isNotBlank(text)) {
			results.addAll(StockRepository.getInstance().searchByName(text, marche));
		}
		// Si 12 caractères, alors recherche également par code ISIN
		if (text != null && text.length() == 12) {
			results.addAll(StockRepository.getInstance().findByIsin(text));
		}
		// Fusion des résultats
		for (Stock s : results) {
			stocks.put(s.getId(), s);
		}
		return stocks.values();
	}
	
	/**
	 * Construit et renvoie un comparateur de résultat de recherche.
	 * @return Comparateur.
	 */
	private Comparator<Stock> createComparator() {
		return new Comparator<Stock>() {
			@Override
			public int compare(Stock stock1, Stock stock2) {
				// Orders indexes, then equities, then futures, then everything else; ranks are
				// 1..4 so subtraction cannot overflow.
				return segmentRank(stock1) - segmentRank(stock2);
			}
			
			/**
			 * Retourne le rank de sélection du segment.
			 * @param stock Stock.
			 * @return Rank de sélection du segment (à comparer avec les autres segments).
			 */
			private int segmentRank(Stock stock) {
				if (StockClassifier.isIndexStock(stock)) {
					return 1;
				}
				if (StockClassifier.isActionStock(stock)) {
					return 2;
				}
				if (StockClassifier.isFutureStock(stock)) {
					return 3;
				}
				return 4; 
			}
		}
		.thenComparing(Stock::getExchangeId)
		.thenComparing(Stock.NAME_COMPARATOR)
		.thenComparing(Stock.ID_COMPARATOR); 
	}
	
}
