/*
 * Builds the spreadsheet cell formula for a DDE link: Excel gets =service|'topic'!field, and any
 * other type gets =DDE("service";"topic";"field").
 */
package com.garverel.axialfinance.graphiques.dde;

public class DdeFormulaBuilder {

	public static enum SpreadsheetType {
		EXCEL, OPENOFFICE
	};

	public static String formula(SpreadsheetType builderType, String service,
								 String topic, String field) {
		if (builderType == SpreadsheetType.EXCEL)
			return "=" + service + "|'" + topic + "'!" + field;
		else
			return "=DDE(\"" + service + "\";\"" + topic + "\";\"" + field
					+ "\")";
	}
}
