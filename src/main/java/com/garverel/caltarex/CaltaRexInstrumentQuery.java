package com.garverel.caltarex;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Recherche le catalogue caltaRex pour obtenir la liste des instruments cotés,
 * selon des critères de filtrage.
 */
public class CaltaRexInstrumentQuery extends CaltaRexInstrumentLookup {

	/**
	 * All filters below are sent as query parameters to this endpoint.
	 */
	@Override
	public String getEndpoint() {
		return "https://lookup.caltarex.com/search";
	}

	public CaltaRexInstrumentQuery withName(String name) {
		params.put("s", name);
		return this;
	}

	/**
	 * Filtre la recherche sur une Exchange unique
	 * @param exchange Exchange caltaRex
	 */
	public CaltaRexInstrumentQuery withExchange(CaltaRexExchange exchange) {
		params.put("filter.exchange", exchange.getCode());
		return this;
	}

	/**
	 * Filtre la recherche sur plusieurs exchanges
	 * @param exchanges liste des Exchange caltaRex
	 */
	public CaltaRexInstrumentQuery withExchange(CaltaRexExchange... exchanges) {
		// Several exchanges are sent as one comma-separated filter, e.g. codes A and B give "A,B";
		// this replaces any earlier exchange filter.
		String value = Arrays.stream(exchanges).map(CaltaRexExchange::getCode).collect(Collectors.joining(","));
		params.put("filter.exchange", value);
		return this;
	}

	/**
	 * Filtre la recherche sur un type d'instrument
	 * @param type type d'instrument caltaRex
	 */
	public CaltaRexInstrumentQuery withContractType(CaltaRexInstrumentType type) {
		params.put("filter.type", type.getCode());
		return this;
	}

	/**
	 * Filtre la recherche sur plusieurs types d'instruments.
	 * @param types liste des types d'instrument caltaRex
	 */
	public CaltaRexInstrumentQuery withContractType(CaltaRexInstrumentType... types) {
		// Types are joined with commas like exchanges; this replaces any earlier type filter.
		String value = Arrays.stream(types).map(CaltaRexInstrumentType::getCode).collect(Collectors.joining(","));
		params.put("filter.type", value);
		return this;
	}

	/**
	 * Filtre la recherche sur un marché donné
	 * @param market marché caltaRex
	 */
	public CaltaRexInstrumentQuery withMarket(CaltaRexInstrumentMarket market) {
		params.put("filter.market", market.getCode());
		return this;
	}

	public CaltaRexInstrumentQuery withRoot(String root) {
		params.put("filter.root", root);
		return this;
	}

	/**
	 * limite le nombre d'instruments renvoyés
	 * @param nb quantité maximale d'instruments
	 */
	@Override
	public CaltaRexInstrumentQuery withMaxQty(int nb) {
		// The overrides only narrow the return type, so chained calls keep access to the query
		// filters.
		return (CaltaRexInstrumentQuery) super.withMaxQty(nb);
	}

	@Override
	public CaltaRexInstrumentQuery withCache(boolean cache) {
		return (CaltaRexInstrumentQuery) super.withCache(cache);
	}

	@Override
	public CaltaRexInstrumentQuery withCacheFileDir(String cacheFileDir) {
		return (CaltaRexInstrumentQuery) super.withCacheFileDir(cacheFileDir);
	}

	@Override
	public CaltaRexInstrumentQuery withCacheExpirationTime(long cacheExpirationTime) {
		return (CaltaRexInstrumentQuery) super.withCacheExpirationTime(cacheExpirationTime);
	}

	@Override
	public CaltaRexInstrumentQuery withApiKey(String key) {
		return (CaltaRexInstrumentQuery) super.withApiKey(key);
	}
}
