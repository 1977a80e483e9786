/*
 * Maps the market labels used by the caltaRex catalogue to constants.
 * CaltaRexInstrumentQuery.withMarket sends getCode as the filter.market parameter, and getMarket
 * maps a label back to its constant.
 */
package com.garverel.caltarex;

public enum CaltaRexInstrumentMarket {

	STK_FUT("Single Stock Future"),
	GRAIN("Grain"),
	FOOD("Food"),
	SOFTS("Softs"),
	OIL("Oil"),
	PETROCHEM("Petrochemicals"),
	FX("FX"),
	CURRENCY("Currency"),
	GENERIC("Generic"),
	ENERGY("Energy"),
	NATGAS("Natural Gas"),
	REFIN_PROD("Refined Product"),
	POWER("Power"),
	METAL("Metal"),
	FINANCE("Financial"),
	WEATHER("Weather"),
	ENVIRON("Environment"),
	FREIGHT("Freight"),
	INDEX("Index");

	private final String code;

	private CaltaRexInstrumentMarket(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Scans values() for an exact, case-sensitive match, so "financial" finds nothing while
	 * "Financial" gives FINANCE. A null code throws NullPointerException, and an unknown one
	 * throws IllegalArgumentException.
	 */
	public static CaltaRexInstrumentMarket getMarket(String code) {
		for (CaltaRexInstrumentMarket market : CaltaRexInstrumentMarket.values()) {
			if (code.equals(market.getCode())) {
				return market;
			}
		}
		throw new IllegalArgumentException("March\ufffd CaltaRex inconnu " + code);
	}
}
