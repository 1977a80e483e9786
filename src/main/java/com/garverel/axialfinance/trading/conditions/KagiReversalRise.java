/*
 * Holds when the KAGI indicator at bar n returns the value 3. The raw indicator result is stored
 * in kagiValue so that getNumber can report it after evaluate. getFormula prefixes a reversal
 * marker to the localized pressure word. getParameters declares the same three inputs: n, a price
 * unit defaulting to PriceUnit.DEVISE and a hidden Seuil of 2.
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
 * Une condition qui est vraie si un motif de renversement en hausse est détecté.
 * 
 */

public class KagiReversalRise extends Condition {
	
	/**
	 * Raw KAGI result from the last evaluate; it stays 0.0 until the first call.
	 */
	private double kagiValue;
	
	@Override
	public boolean evaluate(Parametres parametres) {
		int n = parametres.getInt("n");
		Indicateur kagi = ContexteBourse.getIndicateurFactory().getIndicateur("KAGI");
		
		// The caller's parameters go to the indicator unchanged, carrying Unités and Seuil
		// alongside n.
		kagiValue = kagi.evaluate(n, parametres);
		// Only an exact double value of 3 makes the condition true; values such as 1 or 2.9 give
		// false.
		return kagiValue == 3 ;
	}

	@Override
	public Number getNumber() {
		return kagiValue;
	}
	
	@Override
	public String getCode() {
		return "KAGICH";
	}

	@Override
	public String getFormula() {
		// The localized word is fetched each time the formula is built, and "rev." stays fixed
		// text.
		return "KAGI(n, Mode, Seuil) rev. "+ Messages.getLocalizedString("word.pressure")+" ➚";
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
        
        // The accented key "Unités" must match the spelling used wherever this parameter is read.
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
