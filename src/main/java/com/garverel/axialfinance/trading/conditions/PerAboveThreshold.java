/*
 * Tests whether the PER indicator at offset n reaches the hidden Seuil threshold, which defaults
 * to 10. The computed value is kept in per for getNumber.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class PerAboveThreshold extends Condition {

	/**
	 * Holds the last successfully computed PER. It starts at 0 and is not reset when a later
	 * evaluation fails.
	 */
	private double per;

	public PerAboveThreshold() {
	}
	
	@Override
	public Parameter[] getParameters(){
		Parameter[] parameters=null;
		Parameter p=null;
		Double d;
		
		int i=0;
		parameters=new Parameter[2];
		p=new Parameter("n",ParamType.INT);
		p.setKey("n"); d=0d;    p.setMinimum(d);    p.setNumber(d);   parameters[i++]=p;
		p=new Parameter("Seuil",ParamType.DOUBLE);
		p.setKey("Seuil");  p.setVisible(false);  d=10d;	  p.setNumber(d);	parameters[i++]=p;
		return(parameters);
	}

	@Override
	public String getCode() {
		return "PERsup";
	}

	@Override
	public String getFormula() {
		return "PER >= Seuil";
	}

	@Override
	public int getKind() {
		return 5;
}

	@Override
	public boolean evaluate(Parametres in) {
		boolean ok=false;
		int n=in.getInt("n");
		double seuil = in.getDouble("Seuil");

		Indicateur per=ContexteBourse.getIndicateurFactory().getIndicateur("PER");
		try {
			// An ArithmeticException from the indicator leaves ok false and per unchanged.
			this.per = per.evaluate(n, in);
			// Example: a PER of 12.5 against a Seuil of 10 gives true, and exactly 10 also gives
			// true.
			ok = this.per >= seuil;
		} catch(ArithmeticException e) {}

		return ok;
	}
	
	@Override
	public Number getNumber() {
		return per;
	}
}
