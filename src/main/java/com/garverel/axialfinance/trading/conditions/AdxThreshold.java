/*
 * Tests whether the ADX indicator at bar n has reached the threshold Seuil. evaluate reads n and
 * Seuil from the caller's Parametres, fetches the "ADX" indicator from the factory and keeps its
 * value in the adx field. getNumber returns that field, so it only reflects a result once evaluate
 * has run. getParameters declares n, Periode (default 14) and a hidden Seuil (default 30).
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Une condition qui est vraie si l'ADX a dépassé le seuil Seuil (tendance).
 * 
 */

public class AdxThreshold extends Condition {
	
	/**
	 * Last ADX value computed by evaluate; it stays 0.0 until the first call.
	 */
	private double adx;
	
	@Override
	public boolean evaluate(Parametres parametres) {
		int n = parametres.getInt("n");
		double seuil = parametres.getDouble("Seuil");
		
		Indicateur adxInd = ContexteBourse.getIndicateurFactory().getIndicateur("ADX");		
		
		// The whole parameter set is forwarded, so the indicator can read Periode from it as well
		// as n.
		adx = adxInd.evaluate(n, parametres);
		
		// Inclusive test: with the default Seuil of 30, an ADX of exactly 30 gives true.
		return adx >= seuil ;
	}

	@Override
	public Number getNumber() {
		return adx;
	}
	
	@Override
	public String getCode() {
		return "ADXsup";
	}

	@Override
	public String getFormula() {
		return "ADX(n, Periode) >= Seuil";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n = new Parameter("n",ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
        n.setNumber(0);
		
		Parameter periode = new Parameter("Periode",ParamType.INT);
		periode.setKey("Periode");
		periode.setMinimum(1);
        periode.setNumber(14);

		Parameter seuil = new Parameter("Seuil",ParamType.DOUBLE);
		seuil.setKey("Seuil");
		seuil.setVisible(false);
		seuil.setNumber(30f);
		
		return new Parameter[]{n,periode,seuil};
	}
}
