/*
 * Supplies the LVLR indicator value at bar offset n as the reference price for the deviation check
 * inherited from PriceDeviationCondition.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.Parametres;

/**
 * Compares the closing price with the LVLR level.
 */
public class CloseLvlrProximity extends PriceDeviationCondition {

    @Override
    protected double referencePrice(Parametres parametres) {
        // The whole caller parameter set is forwarded, so the indicator sees every key the caller
        // set.
        return ContexteBourse.getIndicateurFactory().getIndicateur("LVLR").evaluate(parametres.getInt("n"), parametres);
    }

    @Override
    public String getCode() {
        return "CLOProxRES";
    }

    @Override
    public String getFormula() {
        return "CLO(n) # LVLR(n, Rang, Seuil)";
    }
}
