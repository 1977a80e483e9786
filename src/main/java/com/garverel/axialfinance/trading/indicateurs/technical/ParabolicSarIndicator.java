/*
 * Computes a Parabolic SAR trend signal for the tick at offset n. evaluate stores the acceleration
 * step and cap in fields, and then computeSignal seeds a trend through initializeTrend a set
 * number of ticks further out. It then walks the offsets down to n, applying the SAR recurrence.
 * The trend direction, extreme point and SAR value are instance fields that each call reseeds, so
 * evaluate must set the step and cap before computeSignal reads them.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.LinearRegression;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParabolicSarIndicator extends BaseIndicator
{
	private int period=2;
	private boolean isLongTrend;
	private double extremePoint;
	private double sarValue;
	private double accelerationFactor;
	private double maxAcceleration;
	
    public String getCode() {	return "SAR";    }

	public int getType() {	return 6;  }

	public Parameter[] getArrayParams(){
		Parameter pn = new Parameter("n", ParamType.INT );  pn.setKey("n");pn.setMinimum(0);pn.setNumber(0);
		Parameter pMaxRatio = new Parameter("MaxRatio", ParamType.INT );  pMaxRatio.setKey("MaxRatio");pMaxRatio.setMinimum(1);pMaxRatio.setNumber(10);
		Parameter pPcAccel = new Parameter("PcAccel", ParamType.DOUBLE );  pPcAccel.setKey("PcAccel");pPcAccel.setVisible(false);pPcAccel.setNumber(2.0);			
		return new Parameter[]{pn,pMaxRatio,pPcAccel};
	}


	public double evaluate(int indice,Parametres param) {
		int n		= param.getInt("n");
		// PcAccel is a percentage, so the default 2.0 gives a step of 0.02.
		accelerationFactor  = param.getDouble("PcAccel") / 100;
		maxAcceleration 	= param.getInt("MaxRatio");
		
		// MaxRatio is a multiple of the step, so the default 10 caps the factor at ten steps.
		if (maxAcceleration == 0) maxAcceleration= 10;
		// With the defaults this gives 10 * 0.02 = 0.2.
		maxAcceleration *= accelerationFactor;

		if (this.tickAccess().getTick(n)==null) return undefined(indice);
		
		return (double)computeSignal(n);
	}


	public GraphIndicatorFormat getFormatGrapheIndic() {
		GraphIndicatorFormat igs=new GraphIndicatorFormat();
		igs.setThickness(1);		
		return igs;
		
	
	}

	// Returns 2 or -2 when the trend turns at the reference tick, 1 or -1 while it goes on, 0 if the tick is not reached.
	private int computeSignal(int indice) {
		if (this.tickAccess().getTick(indice)==null) return 0;
		Date refDate=this.tickAccess().getTick(indice).getDate();

		// This sets how far out the walk starts: 200 ticks when screening, otherwise the context's
		// relative index. With 0 the loop below starts at -1, never runs, and the result is 0.
		int facteur=this.context().isModeScreening()?200:this.context().getIndiceRelatif();
		initializeTrend(indice+facteur);
		
		double af = accelerationFactor;

		// The first step pairs offsets indice+facteur-1 and indice+facteur, which are the ticks
		// used for seeding. Each step moves one offset closer to indice, whose date ends the walk.
		for (int s = facteur - period + 1; s >= 0; s--) {
			Tick btCourant = tickAccess().getTick(s + indice);
			Tick btSuivant = tickAccess().getTick(s + indice + 1);
			if (btCourant==null || btSuivant==null) continue;
			if (isLongTrend) {
				// The SAR moves toward the extreme point by af of the gap: with af 0.02, extreme
				// 110 and SAR 100 it becomes 100.2, and it may then not exceed either tick's low.
				sarValue = sarValue + af * (extremePoint - sarValue);
				sarValue = Math.min(sarValue, Math.min(btCourant.getLow(), btSuivant.getLow()));
				// A low at or under the SAR flips the trend to short: the old extreme becomes the
				// SAR, the current low becomes the new extreme, and the step resets.
				if (btCourant.getLow() <= sarValue) {
					isLongTrend = false;
					sarValue = extremePoint;
					extremePoint = btCourant.getLow();
					af = accelerationFactor;
					if (btCourant.getDate().equals(refDate)) return -2;
				} else {
					if (extremePoint < btCourant.getHigh()) {
						extremePoint = btCourant.getHigh();
						// Each new high raises af by one step but not past the cap, so with the
						// defaults it goes 0.02, 0.04, 0.06 and stops at 0.2.
						af = Math.min(maxAcceleration, af + accelerationFactor);
					}
					if (btCourant.getDate().equals(refDate)) return 1;
				}
			} else {
				sarValue = sarValue + af * (extremePoint - sarValue);
				sarValue = Math.max(sarValue, Math.max(btCourant.getHigh(), btSuivant.getHigh()));
				if (btCourant.getHigh() >= sarValue) {
					isLongTrend = true;
					sarValue = extremePoint;
					extremePoint = btCourant.getHigh();
					af = accelerationFactor;
					if (btCourant.getDate().equals(refDate)) return 2;
				} else {
					if (extremePoint > btCourant.getLow()) {
						extremePoint = btCourant.getLow();
						af = Math.min(maxAcceleration, af + accelerationFactor);
					}
					if (btCourant.getDate().equals(refDate)) return -1;
				}
			}
			if (btCourant.getDate().equals(refDate)) return (isLongTrend)?1:-1;
		}
		
		return 0;
	}

	private void initializeTrend(int indice) {
		double maxClose = 0;
		double minClose = Double.MAX_VALUE;
		
		List<Double> listeClotures = new ArrayList<Double>();
		for (int s=indice;s>indice-period;s--) {
			Tick t = this.tickAccess().getTick(s);
			if (t == null) continue;
			listeClotures.add(t.getClose());
			if (maxClose < t.getHigh()) maxClose = t.getHigh();
			if (minClose > t.getLow()) minClose = t.getLow(); 
		}
		double slope = computeTrendSlope(listeClotures);
		// A flat or rising fit starts a long trend, and that includes the case where no seed tick
		// exists and the slope is 0.
		if (slope >= 0) {
			isLongTrend = true;
			extremePoint = maxClose;
			sarValue = minClose;
		} else {
			isLongTrend = false;
			extremePoint = minClose;
			sarValue = maxClose;
		}
	}
	
	
	private double computeTrendSlope(List<Double> prices) {
		int nbPrices = prices.size();
		if (nbPrices == 0) return 0;
		LinearRegression lr = new LinearRegression();
		for (int s=0;s<nbPrices;s++) {
			lr.add(s + 1, (double)prices.get(s));
		}
		return lr.slope();
	}
	
}
