/*
 * Maps caltaRex instrument type labels to constants, each with a group flag that every constant
 * here sets to false. The lookup's parsers call getType on the "type" field of each catalogue
 * result.
 */
package com.garverel.caltarex;

public enum CaltaRexInstrumentType {

	STK("Stock", false),
    IND("Index", false),
    BOND("Bond", false),
    ETF("ETF", false),
    FUND("Fund", false),
    FOREX("Forex", false),
    FUT("Future", false),

	// Options
    FUT_OPT("Future Option", false),
	STK_OPT("Stock Option", false),
	SPR("Spread", false),

    TREAS("Treasury", false),
	ASSESSMENT("Assessment", false),
	ENERGY("Cash Energy", false),
	FUNDAMENTAL("Fundamental", false);
		
	private final String code;
	private final boolean group;

	private CaltaRexInstrumentType(String code) {
		this(code, false);
	}

	private CaltaRexInstrumentType(String code, boolean group) {
		this.code = code;
		this.group = group;
	}
		
	public String getCode() {
		return code;
	}

	public boolean isGroup() {
		return group;
	}

	/**
	 * A linear, case-sensitive scan of values(). An unknown label throws IllegalArgumentException,
	 * and in the lookup's list() that exception drops the record with a logged warning.
	 */
	public static CaltaRexInstrumentType getType(String code) throws Exception {
		for (CaltaRexInstrumentType type : CaltaRexInstrumentType.values()) {
			if (code.equals(type.getCode())) {
				return type;
			}
		}
		throw new IllegalArgumentException("Type CaltaRex inconnu : " + code);
	}
}
