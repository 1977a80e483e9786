/*
 * Returns the high price of the tick at offset n, where n is the one integer parameter (minimum 0,
 * default 0); a missing tick gives an undefined value for bar i.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

public class HighIndicator extends BaseIndicator 
{
	public HighIndicator()
	{
	}

	@Override
	public String getCode()
	{
		return "HIGH";
	}
	@Override
	public int getType()
	{
		return 0;
	}
	@Override
	public Parameter[] getArrayParams()
	{
		Parameter[] array = new Parameter[1];
		Parameter p;

		p = new Parameter("n", ParamType.INT) ;
		p.setKey("n") ;
		p.setMinimum(0) ;
		p.setNumber(0) ;
		array[0] = p ;

		return array;
	}   
	@Override
	public double evaluate(int i, Parametres param)
	{
		int n = param.getInt("n");
		// The tick is looked up by n alone; i only serves to build the undefined result.
		Tick t = tickAccess().getTick(n);
		if ( t == null )
			return undefined(i);

		return t.getHigh();
	}
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic()
	{
		GraphIndicatorFormat format = new GraphIndicatorFormat();
		// Thickness 0 is set here, while YearIndicator and ZeroLagMacdIndicator set 1.
		format.setThickness(0);
		return format;
	}
}
