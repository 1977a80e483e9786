/*
 * Computes the signal line of a Klinger-style volume oscillator at the tick n bars back. Volume
 * force is each bar's volume signed by the direction of its typical price. Two exponential
 * averages of that force, over the short and long periods, are subtracted, and the difference is
 * averaged again over the signal period. The series are lambdas built on each call, so bars are
 * read only when an average asks for them.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

public class KlingerOscillator extends BaseIndicator {


	public KlingerOscillator() {

	}

	@Override
	public String getCode() {
		return "KLO";
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter p1 = new Parameter("n", ParamType.INT);
		p1.setKey("n");
		p1.setMinimum(0);
		p1.setNumber(0);

		Parameter p2 = new Parameter("PeriodeCt", ParamType.INT);
		p2.setKey("PeriodeCt");
		p2.setMinimum(1);
		p2.setNumber(34);

		Parameter p3 = new Parameter("PeriodeLt", ParamType.INT);
		p3.setKey("PeriodeLt");
		p3.setMinimum(1);
		p3.setNumber(55);

		Parameter p4 = new Parameter("PeriodeTr", ParamType.INT);
		p4.setKey("PeriodeTr");
		p4.setMinimum(1);
		p4.setNumber(13);

		return new Parameter[] { p1, p2, p3, p4 };
	}

	@Override
	public double evaluate(int index, Parametres params) {
		int n = params.getInt("n");
		int cpt = params.getInt("PeriodeCt");
		int cplt = params.getInt("PeriodeLt");
		int ctr = params.getInt("PeriodeTr");

		// Vérification de la validité du temps
		Tick t  = tickAccess().getTick(n);
		if (t == null) return undefined(index);

        Series vf = i ->{
			Tick tt  = tickAccess().getTick(i);
			if (tt == null) return Double.NaN;
        	// A missing bar yields NaN here, but trendDirection can still throw when an earlier
        	// bar is missing; evaluate catches that.
        	return tt.getVolume() * trendDirection(i);
        };
		
        // Wrapped once, so both averages read the same volume force series.
        CachedSeries volumeForce = new CachedSeries(vf);
        AbstractIndicator shortTerm = new ExponentialWindowAverage(volumeForce, cpt, cpt).setForward();
        AbstractIndicator longTerm = new ExponentialWindowAverage(volumeForce, cplt, cplt).setForward();
        
        // The short-minus-long difference is wrapped the same way before it is averaged into the
        // signal.
        CachedSeries  klingerV = new CachedSeries(i -> shortTerm.valueAt(i) - longTerm.valueAt(i));

		Series svsignal = new ExponentialWindowAverage(klingerV, ctr, ctr).setForward();
		
		try {
			// Returns the averaged difference, not the raw short minus long value.
			return svsignal.valueAt(n);
		} catch (Exception e) {
			return undefinedWithCause(index, e);
		}
		
	}
	
	
	/**
	 * Détermination de la tendance : +1 si augmentation du prix typique par rapport à la période précédente, -1 si diminution, et la même tendance qu'à la période précédente si égalité
	 * 
	 * @param temps
	 * @return 
	 */
	private int trendDirection(int temps){
		
		// Typical prices of 10, 10 and 9 at temps 0, 1 and 2 give a difference of 0 at temps 0, so
		// temps 1 is checked, and 10 - 9 gives +1.
		double dif = typicalPrice(temps) - typicalPrice(temps + 1); 
		if (dif > 0.) {
			return 1;
		}else if (dif < 0.) {
			return -1;
		}
		// Each equal bar adds one level of recursion until a bar's typical price differs from the
		// one before it.
		return trendDirection(temps + 1);
		
	}
	
	/**
	 * Calcul du prix typique
	 * 
	 * @param temps
	 * @return Le prix typique
	 */
	private double typicalPrice(int temps) {
		Tick cours  = tickAccess().getTick(temps);
		return (cours.getHigh() + cours.getLow() + cours.getClose()) / 3;
	}
	
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

}
