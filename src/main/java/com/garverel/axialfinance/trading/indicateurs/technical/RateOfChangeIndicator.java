/*
 * Computes the percentage change between the close at offset n and the close Periode ticks further
 * along. It returns undefined when the tick at n is absent or when the computation throws.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

public class RateOfChangeIndicator extends BaseIndicator
{
	public String getCode() {	return "PROC";    }

	public int getType() {	return 1;   }

	public Parameter[] getArrayParams(){
		Parameter pn = new Parameter("n", ParamType.INT);  pn.setKey("n");pn.setMinimum(0);pn.setNumber(0);
		Parameter pcycle = new Parameter("Periode", ParamType.INT);  pcycle.setKey("Periode");pcycle.setMinimum(1);pcycle.setNumber(10);
		return new Parameter[]{pn,pcycle};
	}


	public double evaluate(int indice,Parametres param) {
		int n		= param.getInt("n");
		int c		= param.getInt("Periode");

		if (this.tickAccess().getTick(n)==null) return undefined(indice);

		// If no tick exists at n+Periode, getTick returns null and getClose throws, which ends in
		// undefinedWithCause.
		try{	return computeRateOfChange(n, c);
		}catch(Exception e){return undefinedWithCause( indice, e);}
	}


	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
		
	
	}



	private double computeRateOfChange(int indice, int cycle) {
		double previousClose = tickAccess().getTick(indice + cycle).getClose();
		// Example: a close of 110 against 100 gives 100 * 10 / 100 = 10. A reference close of zero
		// returns 100 instead of dividing by zero.
		if (previousClose != 0)
			return 100 * (tickAccess().getTick(indice).getClose() - previousClose) / previousClose;
		else
			return 100;
	}
	
}
