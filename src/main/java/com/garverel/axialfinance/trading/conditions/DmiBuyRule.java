/*
 * Long-side variant of ThreeBarRetracement that supplies only its code, its formula text and
 * SIDE_LONG, leaving the evaluation to the parent class.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.TradeSignal;

/**
 * DMIMMBuy(n).
 */
public class DmiBuyRule extends ThreeBarRetracement {

    @Override
    public String getCode() {
        return "DMIMM28Buy";
    }

    @Override
    public String getFormula() {
        return "DMIMMBuy(n)";
    }

    @Override
    protected int getSide() {
        return TradeSignal.SIDE_LONG;
    }

}
