/*
 * Tests whether the sum of the CAPI and DTNT indicators divided by CHAF, all read at offset n,
 * reaches the hidden Seuil threshold, which defaults to 2. The ratio is kept for getNumber.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class VechafAboveThreshold extends Condition {

	/**
	 * Keeps the last computed ratio. It starts at 0 and is left unchanged when CHAF is zero or an
	 * ArithmeticException is thrown.
	 */
	private double ratio;

	public VechafAboveThreshold() {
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
		p.setKey("Seuil");  p.setVisible(false);  d=2d;	  p.setNumber(d);	parameters[i++]=p;
		return(parameters);
	}

	@Override
	public String getCode() {
		return "VECHAFsup";
	}

	@Override
	public String getFormula() {
		return "CAPI + DTNT/CA >= Seuil";
	}

	@Override
	public int getKind() {
		return 5;
}

	@Override
	public boolean evaluate(Parametres in) {
		int n=in.getInt("n");
		double seuil = in.getDouble("Seuil");

		Indicateur chaf=ContexteBourse.getIndicateurFactory().getIndicateur("CHAF");
		Indicateur capi=ContexteBourse.getIndicateurFactory().getIndicateur("CAPI");
		Indicateur dettes=ContexteBourse.getIndicateurFactory().getIndicateur("DTNT");
		try {
			double ca=chaf.evaluate(n, in);
			// A zero CHAF returns false before the division, so no infinite or NaN ratio is ever
			// stored.
			if (ca==0) return false;
			// enterprise value (capitalisation + net debt) over turnover
			this.ratio = (capi.evaluate(n, in) + dettes.evaluate(n, in))/ca;
			// Example: a CAPI of 800 plus a DTNT of 200, over a CHAF of 400, gives 2.5; that is at
			// least 2, so the result is true.
			return this.ratio >= seuil;
		} catch(ArithmeticException e) { }
		return false;
	}

	@Override
	public Number getNumber() {
		return ratio;
	}
}
