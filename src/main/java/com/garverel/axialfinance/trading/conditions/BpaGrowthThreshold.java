/*
 * Tests whether earnings-per-share growth reaches a percentage threshold. evaluate reads the older
 * BPAA value at offset n from the indicator factory and the latest value from stored company data
 * through fetchBpa, then computes the percentage change between them. The result is kept in evobpa
 * so getNumber can report it after evaluate; before any evaluate it is 0.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.stocksmanager.model.Stock;

public class BpaGrowthThreshold extends Condition {

	private double evobpa;

	public BpaGrowthThreshold() {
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
		p=new Parameter("Seuil(%)",ParamType.DOUBLE);
		p.setKey("Seuil(%)");  p.setVisible(false);  d=4d;	  p.setNumber(d);	parameters[i++]=p;
		return(parameters);
	}

	@Override
	public String getCode() {
		return "BPABPAsup";
	}

	@Override
	public String getFormula() {
		return "EVOBPA >= Seuil(%)";
	}

	@Override
	public int getKind() {
		return 5;
	}

	@Override
	public boolean evaluate(Parametres in) {
		boolean ok=false;
		int n=in.getInt("n");
		double seuil=in.getDouble("Seuil(%)");	// seuil is in percent

		Indicateur bpa=ContexteBourse.getIndicateurFactory().getIndicateur("BPAA");
		try {
			double bpa2 = fetchBpa();
			double bpa1 = bpa.evaluate(n, in);
			// Dividing by the absolute base keeps the sign meaningful when the base is negative.
			// Going from 2 to 2.5 gives 25, and going from -2 to -1 gives 50, so both count as
			// growth.
			this.evobpa =	100 * ((bpa2 - bpa1) / Math.abs(bpa1));
			ok =	this.evobpa >= seuil;
		}
		catch (ArithmeticException e) {

		}
		// An ArithmeticException, for example from fetchBpa finding no company data, leaves ok
		// false and evobpa at its previous value.
		return ok;
	}

	@Override
	public Number getNumber() {
		return evobpa;
	}

	private double fetchBpa() {
		Stock stock = ContexteEvaluation.getInstance().getStock();
		CompanyDao companyDao = new CompanyDao();
		CompanyInfo companyInfo = companyDao.loadByStock(stock);
		if (companyInfo == null) {
			throw new ArithmeticException("Pas de datafin pour " + stock);
		}

		int year = 1;	// last year

		double bpa = companyInfo.getBPA(year);

		return bpa;
	}
}
