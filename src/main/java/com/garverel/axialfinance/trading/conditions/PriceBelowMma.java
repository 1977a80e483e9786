/*
 * Checks whether a chosen price at bar n1 is at or below a simple moving average of a possibly
 * different price at bar n2. The average is rebuilt on each call from the tick access of
 * ContexteEvaluation. Those ticks are wrapped in a TickPriceSeries selected by Prix2 and averaged
 * over Periode. The price side comes from the "PRX" indicator with a fresh parameter set built
 * from n1 and Prix1. getParameters declares all five inputs, and both prices default to
 * PriceField.CLOSE.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.commun.i18n.Messages;

/**
 * Une condition qui est vraie si le prix courant est inférieur ou égal à la moyenne
 * mobile MMA calculée avec le prix de référence.
 * 
 */
public class PriceBelowMma extends Condition {
	
	@Override
	public boolean evaluate(Parametres parametres) {
		
		int n1 = parametres.getInt("n1");
		int n2 = parametres.getInt("n2");

		// The series pulls ticks through the tickFromEnd method reference, and Prix2 picks which
		// price field of each tick is averaged.
		TickPriceSeries tps = new TickPriceSeries( ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd,
				parametres.getInt("Prix2"));
		// A new series is built on every evaluate, with a window length of Periode (minimum 1,
		// default 15), and is then read at offset n2.
		Series mmaSeries = new SimpleMovingAverage(tps, parametres.getInt("Periode")).setForward();
		
		Indicateur prixCourant = ContexteBourse.getIndicateurFactory().getIndicateur("PRX");		
				
		// param2 holds only n1 and the price field, so PRX never sees the caller's n2, Periode or
		// Prix2.
		Parametres param2 = new Parametres();
		param2.setInt("n", n1);
		// The value of Prix1 is stored under the key "Prix", which is the name PRX is given here,
		// rather than under its own key.
		param2.put("Prix", parametres.getInt("Prix1"));
		
		// Inclusive: a close of 99.5 against an average of 100 gives true, and so does an exact
		// tie at 100.
		return prixCourant.evaluate(n1, param2) <= mmaSeries.valueAt(n2);
	}

	@Override
	public String getCode() {
		return "PRXinfMMA";
	}

	@Override
	public String getFormula() {
        // Only the price word is localized, while "Periode" is inserted as literal text.
        return "PRX(n1, "+ Messages.getLocalizedString("word.price")+"1) <= MMAR(n2, "+ "Periode" + ", "+ Messages.getLocalizedString("word.price")+"2)";
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter n1 = new Parameter("n1",ParamType.INT);
		n1.setKey("n1");
		n1.setMinimum(0);
        n1.setNumber(0);
		
		Parameter prix1 = new Parameter("Prix1",ParamType.PRIX);
		prix1.setKey("Prix1");
		prix1.setValue(PriceField.CLOSE);

		Parameter n2 = new Parameter("n2",ParamType.INT);
		n2.setKey("n2");
		n2.setMinimum(0);
        n2.setNumber(0);

		Parameter periode = new Parameter("Periode",ParamType.INT);
		periode.setKey("Periode");
		periode.setMinimum(1);
        periode.setNumber(15);
		
		Parameter prix2 = new Parameter("Prix2",ParamType.PRIX);
		prix2.setKey("Prix2");
		prix2.setValue(PriceField.CLOSE);
		
		return new Parameter[]{n1,prix1,n2,periode,prix2};
	}
	
}
