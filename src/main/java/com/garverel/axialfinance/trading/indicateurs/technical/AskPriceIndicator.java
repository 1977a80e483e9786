/*
 * Returns the current ask price of the context's stock, taken from the shared RecapRepository
 * instead of from ticks. The value is the same whatever index is evaluated, and it is undefined
 * when no stock is in context.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

/**
 * Prix ask courant du titre.
 */
public class AskPriceIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "ASK";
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
    public double evaluate(int p_indice, Parametres p_parametres) {
        Stock l_stock = context().getStock();
        if (l_stock != null) {
            Recap recap = RecapRepository.getInstance().getRecap(l_stock);
            // A stock that has no recap yields 0 rather than an undefined value.
            return recap != null ? recap.getAskPrice() : 0;
        } else {
            return undefined(p_indice);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat formatGraphIndic = new GraphIndicatorFormat();
        // The graph format sets thickness 0 here instead of keeping the default format.
        formatGraphIndic.setThickness(0);
        return formatGraphIndic;
    }
    
    @Override
    public boolean isHotListUsable() {
        return false;
    }
}
