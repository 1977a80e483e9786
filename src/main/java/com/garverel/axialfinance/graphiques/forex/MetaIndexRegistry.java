/*
 * Singleton holding the meta-indices loaded once, when getInstance is first called. findById and
 * containsStock scan the list in order. getStocks merges the stocks of all entries into a set that
 * Stock.ID_COMPARATOR orders and deduplicates. getIndices hands out the registry's own list, so
 * changes such as setSelected are seen by every caller.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Registre des méta-indices du graphe
 */
public class MetaIndexRegistry
{
	private static MetaIndexRegistry instance;
	private List<MetaIndex> indices = new ArrayList<MetaIndex>();

	/**
	 * Synchronized, so concurrent first calls build one registry and read the file once.
	 */
	public static synchronized MetaIndexRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new MetaIndexRegistry();
		}
		return instance;
	}

	private MetaIndexRegistry()
	{
		loadIndices();
	}

	public List<MetaIndex> getIndices()
	{
		return indices;
	}

	private void loadIndices()
	{
		indices = new MetaIndexLoader().loadAll();
	}

	/**
	 * Returns the first entry with that id, or null when none matches.
	 */
	public MetaIndex findById(long id)
	{
		for (MetaIndex metaIndex : indices)
		{
			if (metaIndex.getId() == id)
			{
				return metaIndex;
			}
		}
		return null;
	}

	public List<IndicatorWrapper> createIndicators()
	{
		List<IndicatorWrapper> wrappers = new ArrayList<>();
		for (MetaIndex index : indices)
		{
			// Every wrapper gets the same "MII" indicator type and is tied to its entry only
			// through the "MetaIndex" parameter; the entry's line style fills its first slot.
			Indicator indicator = ContexteBourse.getIndicateurViewFactory().createIndicator("MII");
			IndicatorWrapper wrapper = new IndicatorWrapper(indicator);
			Parametres parametres = new Parametres();
			parametres.put("MetaIndex", index.getId());
			wrapper.setParamValues(parametres);
			wrapper.getLineStyles()[0] = index.getLineStyle();
			wrappers.add(wrapper);
		}
		return wrappers;
	}

	public boolean containsStock(long stockId)
	{
		for (MetaIndex metaIndex : indices)
		{
			// The stocks are copied into a HashSet and scanned, returning true on the first id
			// match.
			for (Stock stock : new HashSet<>(metaIndex.getStocks()))
			{
				if (stock.getId() == stockId)
				{
					return true;
				}
			}
		}
		return false;
	}

	public Set<Stock> getStocks()
	{
		// Stocks with equal ids count once, even when several indices share them.
		Set<Stock> stocks = new TreeSet<>(Stock.ID_COMPARATOR);
		for (MetaIndex metaIndex : indices)
		{
			stocks.addAll(metaIndex.getStocks());
		}
		return stocks;
	}
}
