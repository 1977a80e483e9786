/*
 * Enumerates the kinds of data a column of an imported quote file can hold, each with a display
 * label looked up once through the localized messages when the enum is initialized.
 */
package com.garverel.axialfinance.downloads.export;

import com.garverel.commun.i18n.Messages;

/**
 * Type de données dans une colonne.
 */
enum ColumnField
{
	ID_AXIAL(Messages.getLocalizedString("lib.localcode")),
	ISIN(Messages.getLocalizedString("lib.isincode")),
	MNEMO("Mnemo"),
	DATE(Messages.getLocalizedString("word.date")),
	TIME(Messages.getLocalizedString("word.hour")),
	DATETIME(Messages.getLocalizedString("word.datetime")),
	OPEN(Messages.getLocalizedString("word.open")),
	HIGH(Messages.getLocalizedString("word.highest")),
	LOW(Messages.getLocalizedString("word.lowest")),
	CLOSE(Messages.getLocalizedString("word.close")),
	VOLUME(Messages.getLocalizedString("word.volume"));

	private String label;

	private ColumnField(String label)
	{
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Lookup by numeric code. Index 0 holds null, so codes start at 1 and follow declaration
	 * order: code 1 gives ID_AXIAL and code 11 gives VOLUME.
	 */
	public static final ColumnField[] BY_CODE = { null, ID_AXIAL, ISIN, MNEMO, DATE, TIME, DATETIME, 
			OPEN, HIGH, LOW, CLOSE, VOLUME };
}
