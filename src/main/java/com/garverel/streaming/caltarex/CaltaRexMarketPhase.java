package com.garverel.streaming.caltarex;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Décode les états MarketPhase caltaRex
 */
public enum CaltaRexMarketPhase {
	NO_UPDATE,
	CLOSED,
	PREMARKET,
	OPENING_AUCTION,
	TRADING,
	MANDATORY_QUOTE,
	VOLATILITY_INTERRUPT,
	INTRADAY_AUCTION,
	CLOSING_AUCTION,
	ALT_PRICING,
	POST_MARKET,
	INDICATIVE_QUOTE;


	/**
	 * Traduit un champ Status en une liste d'énumérations CaltaRexMarketPhase
	 */
	static public Set<CaltaRexMarketPhase> toPhases(short[] value) {
		Set<CaltaRexMarketPhase> phases = new LinkedHashSet<>();
		if (value.length > 0) {
			int v = value[0];
			for (CaltaRexMarketPhase x : values()) {
				if (x != NO_UPDATE && v == x.ordinal()) {
					phases.add(x);
				}
			}
		}
		return phases;
	}

	/**
	 * Indique si le champ Status correspond à cette phase de marché
	 */
	public boolean matches(short[] value) {
		if (value.length > 0) {
			return this != NO_UPDATE && value[0] == ordinal();
		}
		return false;
	}
}
