/*
 * Reuses ThreeBarRetracement's evaluation for the short side, changing only the code, the display
 * formula and the side that getSide returns.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.TradeSignal;

public class DmiSell extends ThreeBarRetracement {

	@Override
	public String getCode() {
		return "DMIMM28Sell"; //$NON-NLS-1$
	}

	@Override
	public String getFormula() {
		return "DMIMMSell(n)"; //$NON-NLS-1$
	}

	@Override
	protected int getSide() {
		return TradeSignal.SIDE_SHORT;
	}

}
