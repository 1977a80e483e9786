package com.garverel.axialfinance.graphiques.trades;

import com.garverel.quotes.Trade;

import java.util.ArrayList;
import java.util.List;

/**
 * A trade that also records whether its price differs from the previous trade, and which way the
 * price moved.
 */
public class TradeChange extends Trade
{
	private boolean changed;
	private byte direction;

	/**
	 * Si le trade précédent n'est pas fourni, les champs changed et
	 * direction ne sont pas initialisés
	 * 
	 * @param trade le trade courant
	 * @param previous le trade précédent, ou null
	 */
	public TradeChange(Trade trade, TradeChange previous)
	{
        super(trade.getStock(),trade.getDate(), trade.getCours(), trade.getVolume());
		if (previous != null)
		{
			// Prices are compared with !=, so any difference at all counts as a change.
			changed = previous.getCours() != trade.getCours();
			if (changed)
				direction = (byte) Math.signum(trade.getCours()
						- previous.getCours());
			else
				direction = previous.getDirection();
		}
	}

	public boolean isChanged()
	{
		return changed;
	}

	public byte getDirection()
	{
		return direction;
	}

	public static List<TradeChange> computeChanges(List<Trade> trades)
	{
		List<TradeChange> changes = new ArrayList<TradeChange>();
		TradeChange previous = null;
		// The loop starts at index 1, so the first trade never gets an entry, and the second has
		// no previous change and keeps the defaults (false, 0). Three trades give two changes; a
		// list of zero or one gives an empty result.
		for (int i = 1; i < trades.size(); i++)
		{
			TradeChange current = new TradeChange(trades.get(i), previous);
			changes.add(current);
			previous = current;
		}
		return changes;

	}
}
