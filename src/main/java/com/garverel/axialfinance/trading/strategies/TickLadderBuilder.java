/*
 * Builds the sequence of price levels a bar is assumed to travel: open down to low, up to high,
 * then down toward close, using the stock's price scale for the steps between.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.List;

class TickLadderBuilder {

	public List<Double> buildPriceLevels(Stock selectedStock, Tick tick) {
		List<Double> ladder = new ArrayList<Double>();
		EchelleCotation echelle = selectedStock.getCurrentEchelle();

		ladder.add(tick.getOpen());
		double[] range;
		range = echelle.getRangeScale(tick.getLow(), tick.getOpen());
		for (int i = range.length - 1; i >= 0; i--) {
			// A level is appended only if it differs from the last one, so shared endpoints appear
			// once; e.g. open 10 and low 9.8 with steps of 0.1 give 10, 9.9, 9.8.
			if (ladder.get(ladder.size() - 1) != range[i]) {
				ladder.add(range[i]);
			}
		}
		if (ladder.get(ladder.size() - 1) != tick.getLow()) {
			ladder.add(tick.getLow());
		}

		// From low up to high
		range = echelle.getRangeScale(tick.getLow(), tick.getHigh());
		for (int i = 0; i < range.length; i++) {
			if (ladder.get(ladder.size() - 1) != range[i]) {
				ladder.add(range[i]);
			}
		}
		if (ladder.get(ladder.size() - 1) != tick.getHigh()) {
			ladder.add(tick.getHigh());
		}

		range = echelle.getRangeScale(tick.getClose(), tick.getHigh());
		for (int i = range.length - 1; i >= 0; i--) {
			if (ladder.get(ladder.size() - 1) != range[i]) {
				ladder.add(range[i]);
			}
		}

		return ladder;
	}
}
