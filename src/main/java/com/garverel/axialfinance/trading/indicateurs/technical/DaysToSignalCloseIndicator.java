/*
 * Exposes the strategy context's count of bars since the signal close as an indicator value.
 * Outside a strategy context it returns NaN rather than an undefined value, and it is marked as
 * unusable in hot lists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

/**
 * Nombre de barres depuis la clôture du signal, NaN hors contexte de stratégie.
 */
public class DaysToSignalCloseIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "DDSC";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p_n = new Parameter("n", ParamType.INT);
        p_n.setKey("n");
        p_n.setMinimum(0);
        p_n.setNumber(0);

        return new Parameter[]{p_n};
    }

    @Override
    public double evaluate(int p_indice, Parametres pParametres) {
        // getStrategyContext is called twice, so the null check only protects the second call if
        // both calls return the same object.
        if (context().getStrategyContext() != null) {
            return context().getStrategyContext().getNbBarsSignalClose();
        } else {
            return Double.NaN;
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat formatGraphIndic = new GraphIndicatorFormat();
        formatGraphIndic.setThickness(0);
        return formatGraphIndic;
    }

    @Override
    public boolean isHotListUsable() {
        return false;
    }
}
