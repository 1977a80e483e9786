package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.indicators.IndicatorLabels;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Base indicator gathering common features shared between indicators:
 * - Access to the current evaluation context and to its tick access.
 * - Default label, comment, expression and signature built from the indicator code.
 * - Date shifting and undefined values handling.
 */
public abstract class BaseIndicator implements Indicateur {
	
	/** 
	 * Logger of the indicator.
	 */
	protected Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Tick access of the current evaluation context.
	 * */
	protected TickLookup tickAccess() {
		return context().getTickAccess();
	}

	/**
	 * Returns the current {@link ContexteEvaluation}.
	 */
	protected ContexteEvaluation context() {
		return ContexteEvaluation.getInstance();
	}

	/**
	 * The indicator human friendly name.
	 */
	public String getLibelle() {
		return Messages.getLocalizedString("indicator." + getCode());
	}

	/**
	 * The indicator textual expression, representing its arguments and parameter used to compute it.
	 * 
	 * @see com.garverel.axialfinance.trading.indicateurs.Indicateur#getExpression() 
	 */
	@Override
	public String getExpression() {
		return IndicatorLabels.formatIndicatorSignature(this);
	}

	/** The indicator textual signature.
	 * 
	 * @see com.garverel.axialfinance.trading.indicateurs.Indicateur#getSignature() 
	 */
	@Override
	public String getSignature() {
		return IndicatorLabels.formatIndicatorSignature(this);
	}

	/**
	 * A short comment about the indicator.
	 * 
	 * @see com.garverel.axialfinance.trading.indicateurs.Indicateur#getComment() 
	 */
	@Override
	public String getComment() {
		return Messages.getLocalizedString("indicator." + getCode() + ".comment");
	}

	@Override
	public String getDate() {
		return null;
	}

	////// DEFAULTS ///////
	
	@Override
	public boolean isVerticalBands() {
		return false;
	}

	@Override
	public boolean isAssociable() {
		return false;
	}

	/**
	 * Moves the date back by "positions" bars of the current periodicity on a copy of the date;
	 * for zero or negative positions, or a periodicity that is neither intraday nor daily, the
	 * date is left as it was.
	 */
	protected Date advanceDate(Stock stock, Date referenceDate, int positions) {
    	if (positions > 0) {
    		Periodicite p = context().getPeriodicite();
    		
    		Date date = new Date(referenceDate.getTime());
    		if (p.isIntraday()) {
    			// Intraday shifts are counted in seconds: 3 bars of a 300-second periodicity go
    			// back 900 seconds of trading time.
    			DateHelper.retreatTicks(stock, date, positions * p.getSecondes(), p);
    		} else if (p.isDaily()) {
				DateHelper.shiftBackward(stock, date, positions, p);
    		}
    		return date;
    	}
		return referenceDate;
	}
	
	@Override
	public boolean isHotListUsable() {
		return true;
	}
   
    /**
     * All the undefined helpers throw and never return, so "return undefined(...)" only satisfies
     * the compiler.
     */
    protected double undefined(int noBougie) {
        return undefinedWithCause(noBougie, null);
    }

    protected double undefinedWithReason(int noBougie, String cause) {
        return undefinedWithCause(noBougie, new RuntimeException(cause));
    }
    /**
     * Invoked every time an undefined indicator value is encountered: throws an
     * {@link ArithmeticException}, with the given cause if any.
     */
    protected double undefinedWithCause(int noBougie, Throwable cause) {
		// The message gives the code, the bar, the context date and the stock, so that the failure
		// can be traced to its source.
		ArithmeticException e = new ArithmeticException("Indicateur " + getCode() + "(" + noBougie + ")" + " (" + context().getDate() + ")"
				+ " non défini pour " + context().getStock());
		if (cause != null)
			e.initCause(cause);
		throw e;
    }
}
