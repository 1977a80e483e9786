/*
 * Holds when the SAR indicator at bar n returns -1 or less. evaluate forwards the caller's
 * parameters, keeps the raw value in sarValue for getNumber and tests it. getFormula appends a
 * localized variation word. getParameters declares n, an integer MaxRatio (min 1, default 10) and
 * a hidden PcAccel that defaults to 2.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

/**
 * Une condition qui est vraie si le Parabolic SAR signale une variation
 * à la baisse.
 * 
 */

public class SarReversal2 extends Condition {
	
	/**
	 * Raw SAR output from the last evaluate call; getNumber returns 0.0 until one has run.
	 */
	private double sarValue;
	
	@Override
	public boolean evaluate(Parametres parametres) {
		int n = parametres.getInt("n");
		Indicateur sar = ContexteBourse.getIndicateurFactory().getIndicateur("SAR");
		
		// The caller's full parameter set goes to the indicator, so MaxRatio and PcAccel travel
		// with n.
		sarValue = sar.evaluate(n, parametres);
		// Inclusive bound: -1 and anything lower, such as -2, give true, while 0 or any positive
		// value gives false.
		if (sarValue <= -1) // ➘
			return true;
		else
			return false;
	}

	@Override
	public String getCode() {
		return "SARVB";
	}

	@Override
	public String getFormula() {
		// The variation word is looked up through Messages each time the formula text is built.
		return "SAR(n, MaxRatio, Accel) "+ Messages.getLocalizedString("word.variat")+" ➘";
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
		
		Parameter maxRatio = new Parameter("MaxRatio",ParamType.INT);
		maxRatio.setKey("MaxRatio");
		maxRatio.setMinimum(1);
		maxRatio.setNumber(10);
		
		Parameter pcAccel = new Parameter("PcAccel",ParamType.DOUBLE);
		pcAccel.setKey("PcAccel");
		pcAccel.setVisible(false);
		pcAccel.setNumber(2);
		
		return new Parameter[]{n,maxRatio,pcAccel};
	}

	@Override
	public Number getNumber() {
		return sarValue;
	}
}
