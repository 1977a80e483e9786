/*
 * Lists the twelve months in calendar order, each with one-letter codes for futures, call options
 * and put options. The static lookups scan the constants to map a letter back to a month,
 * returning its ordinal (JAN 0, DEC 11), so reordering the constants changes their results.
 */
package com.garverel.stocksmanager.model;

public enum ContractMonth {
	JAN('F', 'A', 'M'),
	FEB('G', 'B', 'N'),
	MAR('H', 'C', 'O'),
	APR('J', 'D', 'P'),
	MAY('K', 'E', 'Q'),
	JUN('M', 'F', 'R'),
	JUL('N', 'G', 'S'),
	AUG('Q', 'H', 'T'),
	SEP('U', 'I', 'U'),
	OCT('V', 'J', 'V'),
	NOV('X', 'K', 'W'),
	DEC('Z', 'L', 'X');

	private char futureCode;
	private char optionCallCode;
	private char optionPutCode;

	private ContractMonth(char futureCode, char optionCallCode, char optionPutCode) {
		this.futureCode = futureCode;
		this.optionCallCode = optionCallCode;
		this.optionPutCode = optionPutCode;
	}

	public char getFutureCode() {
		return futureCode;
	}

	public char getOptionCallCode() {
		return optionCallCode;
	}

	public char getOptionPutCode() {
		return optionPutCode;
	}

	public static int getFutureMonth (char car) {
		for (ContractMonth month : ContractMonth.values()) {
			if (month.futureCode == car) return month.ordinal();
		}
		return -1;
	}

	/**
	 * Call letters run from A to L and put letters from M to X, so either kind gives the month:
	 * 'N' matches FEB's put code and returns 1.
	 */
	public static int getOptionMonth (char car) {
		for (ContractMonth month : ContractMonth.values()) {
			if (month.optionCallCode == car) return month.ordinal();
			if (month.optionPutCode == car) return month.ordinal();
		}

		return -1;
	}
	
	/**
	 * Unlike the month lookups, a letter that is neither a call nor a put code, such as 'Z',
	 * throws instead of returning -1.
	 */
	public static OptionType getOptionType (char car) {
		for (ContractMonth month : ContractMonth.values()) {
			if (month.optionCallCode == car) return OptionType.CALL;
			if (month.optionPutCode == car) return OptionType.PUT;
		}

		throw new IllegalArgumentException ("Le char ne correspond pas a un type d'option : " + car);
	}

}
