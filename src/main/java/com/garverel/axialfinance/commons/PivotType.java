/*
 * Lists the pivot-point variants with display labels and maps indexes to them, falling back to
 * STANDARD when out of range; a separate table maps indexes to pivot periodicities, falling back
 * to DAILY.
 */
package com.garverel.axialfinance.commons;

public enum PivotType
{
	STANDARD("Standard"),
	FIBONACCI("Fibonacci"),
	CAMARILLA("Camarilla"),
	WOODIES("Woodie's"),
	DEMARK("DeMark");

	private String label;
	
	private PivotType (String label) { this.label = label; }

	/**
	 * The index is the ordinal, so reordering constants changes what fromIndex returns.
	 */
	public int getIndex ()
	{
		return this.ordinal();
	}
	
	public String getLabel () { return this.label; }
	
	public static PivotType fromIndex (int index)
	{
		if (index >= 0 && index < PivotType.values().length)
			return PivotType.values()[index];
		else
			return STANDARD;
	}
	
	public static Periodicite[] periodicities = new Periodicite[] {
		Periodicite.UNE_HEURE,
		Periodicite.DEUX_HEURES,
		Periodicite.QUATRE_HEURES,
		Periodicite.DAILY,
		Periodicite.WEEKLY,
		Periodicite.MONTHLY
	};
	
	public static Periodicite periodicityAt (int index)
	{
		if (index >= 0 && index < PivotType.periodicities.length)
			return PivotType.periodicities[index];
		else
			return Periodicite.DAILY;
	}
}
