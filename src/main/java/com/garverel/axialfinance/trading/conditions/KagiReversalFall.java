/*
 * Holds when the KAGI indicator at bar n returns the value 1. evaluate forwards the caller's
 * parameters, stores the raw result in kagiValue for getNumber and tests it. getFormula builds its
 * label from a localized word. getParameters declares n, a price unit defaulting to
 * PriceUnit.DEVISE and a hidden Seuil defaulting to 2.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

/**
 * Une condition qui est vraie si le KAGI indique une pression à la hausse.
 * 
 */

public class KagiReversalFall extends Condition {
	
	/**
	 * Raw KAGI output from the last evaluate call; it is 0.0 before any call.
	 */
	private double kagiValue;
	
	@Override
	public boolean evaluate(Parametres parametres) {
		int n = parametres.getInt("n");
		Indicateur kagi = ContexteBourse.getIndicateurFactory().getIndicateur("KAGI");
		
		// The full set is passed on, so Unités and Seuil reach the indicator through the same
		// Parametres as n.
		kagiValue = kagi.evaluate(n, parametres);
		// Exact double equality: only an indicator value of exactly 1 matches, and every other
		// value gives false.
		return kagiValue == 1 ;
	}

	@Override
	public Number getNumber() {
		return kagiValue;
	}
	
	@Override
	public String getCode() {
		return "KAGIPH";
	}

	@Override
	public String getFormula() {
		// The pressure word is looked up through Messages on each call, so the label uses whatever
		// the localized string resolves to.
		return "KAGI(n, Mode, Seuil) "+ Messages.getLocalizedString("word.pressure")+" ➚";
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
        
        // The key "Unités" carries an accent, and any lookup of this parameter must use the same
        // spelling.
        Parameter unite = new Parameter("Unités",ParamType.UNITE);
		unite.setKey("Unités");
		unite.setValue(PriceUnit.DEVISE);

		Parameter seuil = new Parameter("Seuil",ParamType.DOUBLE); 
		seuil.setKey("Seuil");
        seuil.setNumber(2);
		seuil.setVisible(false);
		
		return new Parameter[]{n, unite, seuil};
	}
}
