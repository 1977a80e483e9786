/*
 * Tests whether the DOPN indicator value at offset n is at most the Periode parameter, both read
 * from the caller's Parametres.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class DopBelowPeriod extends Condition {
	
	public DopBelowPeriod() {
	}

	// return the parameters defaults.
	@Override
	public Parameter[] getParameters() {
		Parameter[] parameters=null;
		Parameter p=null;
		Double d;
		
		int i=0;
		parameters=new Parameter[2];
		p=new Parameter("n",ParamType.INT);
		p.setKey("n");	   d=0d;	p.setMinimum(d);	p.setNumber(d);	parameters[i++]=p;
		p=new Parameter("Periode",ParamType.INT);
		// Periode must be at least 1 and defaults to 1.
		p.setKey("Periode");	   d=1d;	p.setMinimum(d);	p.setNumber(d);	parameters[i++]=p;
		return(parameters);
	}

	@Override
	public String getCode() {
		return "DOPinf";
	}

	@Override
	public String getFormula() {
		return "DOP(n) <= Periode";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public boolean evaluate(Parametres in) {
		// get params
		int n=in.getInt("n");
		// Periode serves here as the comparison bound, and DOPN can also read it because in is
		// passed to it.
		int periode=in.getInt("Periode");
		Indicateur ind1=ContexteBourse.getIndicateurFactory().getIndicateur("DOPN"); double dop=ind1.evaluate(n,in);
		// The int Periode is widened to double for the comparison. Example: with Periode 5, a
		// value of 5 gives true and 5.5 gives false.
		return dop<=periode;
	}
}
