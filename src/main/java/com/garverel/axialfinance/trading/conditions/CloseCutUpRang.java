/*
 * Detects the close crossing upward through the DBDR level. The level is read once at offset n and
 * then compared with the closes at n+1 and n; a level of zero or below always yields false.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class CloseCutUpRang extends Condition {
	
	public CloseCutUpRang() {
	}
	
	@Override
	public Parameter[] getParameters(){
		Parameter[] parameters=null;
		Parameter p=null;
		Double d;
		
		int i=0;
		parameters=new Parameter[2];
		p=new Parameter("n",ParamType.INT);
		p.setKey("n"); d=0d;	p.setMinimum(d);	p.setNumber(d);	parameters[i++]=p;
		p=new Parameter("Rang",ParamType.INT);
		p.setKey("Rang"); d=1d;	p.setMinimum(d);	p.setNumber(d);	parameters[i++]=p;
		return(parameters);
	}

	@Override
	public String getCode() {
		return "CLOcutupRDBD";
	}

	@Override
	public String getFormula() {
		return "CLO(n) \u279a DBDR(n, Rang)";
	}

	@Override
	public int getKind() {
		return 0;
	}
	
	@Override
	public boolean evaluate(Parametres in) {

		double yesterdayHistogram=0;
		double todayMacd=0;
		double todayHistogram=0;
		
		int n=in.getInt("n");
		Indicateur indDbdr=ContexteBourse.getIndicateurFactory().getIndicateur("DBDR");

		double todayDbdr=indDbdr.evaluate(n,in);
		
		// The n+1 lookup gets its own Parametres with the shifted n and the same Rang.
		Parametres in2=new Parametres();
		in2.setInt("n",n+1);
		in2.setInt("Rang",in.getInt("Rang"));

		
		Indicateur indClo=ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
		// Despite their names, the histogram variables hold CLO closes.
		todayHistogram=indClo.evaluate(n,in);
		yesterdayHistogram=indClo.evaluate(n+1,in2);
		
		
		// Example: a level of 50 with closes of 49 at n+1 and 51 at n gives true. Closes of 50
		// then 51 also give true, while 51 then 52 gives false.
		if (todayDbdr > 0)
			return yesterdayHistogram<=todayDbdr && todayHistogram>todayDbdr;
		

		return false;
	}
}
