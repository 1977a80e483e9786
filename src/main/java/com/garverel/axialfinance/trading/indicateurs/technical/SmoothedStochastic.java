/*
 * Computes a stochastic oscillator over the RSI with the same Periode, scaled from 0–100 down to
 * 0–1, at tick offset n. evaluate creates a new RsiIndicator and a Parametres holding only
 * Periode, wraps rsi.evaluate in a Series, feeds that series to a forward StochasticOscillator,
 * and reads the value at cr.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StochasticOscillator;

public class SmoothedStochastic extends BaseIndicator {

	@Override
	public String getCode() {
		return "STSI";
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
		n.setNumber(0);
		
		Parameter periode = new Parameter("Periode", ParamType.INT);
		periode.setKey("Periode");
		periode.setMinimum(1);
		periode.setNumber(10);
		
		return new Parameter[] { n, periode };
	}

	@Override
	public double evaluate(int courant, Parametres parametres) {
		int cr = parametres.getInt("n");
		int periode = parametres.getInt("Periode");
				
		Tick tick = tickAccess().getTick(cr);
		if (tick == null) {
			return undefined(courant);
		}
		
		// oscillateur stochastique appliqué au RSI, ramené sur [0, 1]
		RsiIndicator rsi = new RsiIndicator();
		Parametres parametresRsi = new Parametres();
		// Only Periode is passed on, so the RSI and the stochastic window use the same length.
		parametresRsi.setInt("Periode", periode);
		// Each index the oscillator asks for is passed as the courant argument of rsi.evaluate, so
		// RSI values are computed on demand.
		Series rsiSeries = (Series) index -> rsi.evaluate(index, parametresRsi);
		Series stochastic = new StochasticOscillator(rsiSeries, periode).setForward();
		try {
			// Dividing by 100 maps, for example, 75 to 0.75; any exception from the chain becomes
			// undefinedWithCause.
			return stochastic.valueAt(cr) / 100;
		} catch (Exception e) {
			return undefinedWithCause(courant, e);
		}
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}
}
