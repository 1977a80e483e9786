/*
 * Lists seven recommendation levels, each paired with a label looked up from Messages once, when
 * the enum class is first initialised. fromIndex turns a stored integer back into a constant.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.commun.i18n.Messages;

public enum Recommendation
{
	NONE(Messages.getLocalizedString("word.none")),
	BUY(Messages.getLocalizedString("verb.buy")),
	ACCUMULE(Messages.getLocalizedString("verb.outperform")),
	HOLD(Messages.getLocalizedString("verb.hold")),
	REDUCE(Messages.getLocalizedString("verb.underperform")),
	SELL(Messages.getLocalizedString("verb.sell")),
	AVOID(Messages.getLocalizedString("verb.avoid"));

	private Recommendation(String label)
	{
		this.label = label;
	}
	
	public String getLabel()
	{
		return label;
	}

	/**
	 * Indexes follow declaration order, so fromIndex(i) matches values()[i] for 0 to 6. Any other
	 * index, negative or too large, yields NONE rather than throwing.
	 */
	public static Recommendation fromIndex(int index)
	{
		switch (index)
		{
			case 0: return NONE;
			case 1: return BUY;
			case 2: return ACCUMULE;
			case 3: return HOLD;
			case 4: return REDUCE;
			case 5: return SELL;
			case 6: return AVOID;
		}

		return NONE;
	}

	private String label;
}
