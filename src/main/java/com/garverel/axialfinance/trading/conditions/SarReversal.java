/*
 * Reads the SAR indicator at offset n with the caller's parameters and reports true only when it
 * returns exactly -2. The value read is kept in sar so that getNumber can report it.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class SarReversal extends Condition {

	private double sar=0;
	
	public SarReversal() {
	}
	
	@Override
	public Parameter[] getParameters(){
		Parameter[] parameters=null;
		Parameter p=null;
		Double d;
		
		int i=0;
		parameters=new Parameter[3];
		p=new Parameter("n",ParamType.INT);
		p.setKey("n"); d=0d;	p.setMinimum(d);	p.setNumber(d);	parameters[i++]=p;
		p=new Parameter("MaxRatio",ParamType.INT);
		p.setKey("MaxRatio"); d=1d;	p.setMinimum(d);	d=10d;	p.setNumber(d);	parameters[i++]=p;
		p=new Parameter("PcAccel",ParamType.DOUBLE);
		// PcAccel is hidden and defaults to 2; unlike the other two parameters, it has no minimum
		// set.
		p.setKey("PcAccel"); d=2d; p.setVisible(false);	p.setNumber(d);	parameters[i++]=p;
		return(parameters);
	}

	@Override
	public String getCode() {
		return "SARRB";
	}

	@Override
	public String getFormula() {
		return "SAR(n, MaxRatio, Accel) reverse \u2798";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public boolean evaluate(Parametres in) {

		double sarValue;

		int n=in.getInt("n");
		Indicateur ind=ContexteBourse.getIndicateurFactory().getIndicateur("SAR");

		sarValue = ind.evaluate(n,in);

		// sar is updated on every call, so getNumber reflects the latest evaluation whether or not
		// it was a hit.
		sar=sarValue;
		
		// The test uses exact double equality, so a value such as -1.999 does not count.
		return sar==-2;
	}
	
	@Override
	public Number getNumber() {
		return sar;
	}
}
