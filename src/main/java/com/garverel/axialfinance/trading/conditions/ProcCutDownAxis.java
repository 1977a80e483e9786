/*
 * Detects the PROC indicator crossing below zero. It reads PROC at offset n and at n+1 with the
 * same Periode, and reports true when the earlier value was zero or above and the later one is
 * negative.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

public class ProcCutDownAxis extends Condition {
	
	public ProcCutDownAxis() {
	}

	@Override
	public Parameter[] getParameters() {
		Parameter[] parameters=null;
		Parameter p=null;
		Double d;
		
		int i=0;
		parameters=new Parameter[2];
		p=new Parameter("n",ParamType.INT);
		p.setKey("n"); d=0d;	p.setMinimum(d);	p.setNumber(d);	parameters[i++]=p;
		p=new Parameter("Periode",ParamType.INT);
		p.setKey("Periode"); d=1d;	p.setMinimum(d);	d=10d;	p.setNumber(d);	parameters[i++]=p;
		return(parameters);
	}

	@Override
	public String getCode() {
		return "PROCcutdownAxis";
	}

	@Override
	public String getFormula() {
		// The axis label is fetched from the localized messages on each call.
		return "PROC(n, Periode) \u2798 " +Messages.getLocalizedString("lib.axis.zero");
	}

	@Override
	public int getKind() {
		return 0;
	}
	
	@Override
	public boolean evaluate(Parametres in) {
		double yesterdayProc=0;
		double todayProc=0;
		
		int n=in.getInt("n");
		Indicateur indProc=ContexteBourse.getIndicateurFactory().getIndicateur("PROC");

		todayProc=indProc.evaluate(n,in);
		
		// The n+1 lookup needs its own Parametres, with n shifted and Periode copied, because PROC
		// reads both keys from them.
		Parametres in2=new Parametres();
		in2.setInt("n",n+1);
		in2.setInt("Periode",in.getInt("Periode"));
		yesterdayProc=indProc.evaluate(n+1,in2);
		
		
		// Example: 0.3 then -0.1 gives true, and 0 then -0.1 also gives true; -0.2 then -0.3 gives
		// false.
		return yesterdayProc>=0&&todayProc<0;
	}

}
