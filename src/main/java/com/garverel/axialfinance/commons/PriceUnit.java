/*
 * Lists the two ways a price can be expressed, each with a message key for its translated name and
 * a fixed label used for lookup by fromLabel.
 */
package com.garverel.axialfinance.commons;

import com.garverel.commun.i18n.Messages;

public enum PriceUnit
{
	DEVISE("word.price", "Devise"),
	PCENT("word.percent", "%");

	private String key;
	private String label;

	private PriceUnit(String key, String label)
	{
		this.key = key;
		this.label = label;
	}

	public String getLocalizedLabel()
	{
		return Messages.getLocalizedString(key);
	}
	public String getLabel()
	{
		return label;
	}
	
	/**
	 * Exact, case-sensitive match on the fixed label, so "%" gives PCENT; an unknown label gives
	 * null, and a null label throws NullPointerException.
	 */
	public static PriceUnit fromLabel(String label)
	{
		for (PriceUnit priceUnit : values())
		{
			if (label.equals(priceUnit.getLabel()))
				return priceUnit;
		}
		return null;
	}
}
