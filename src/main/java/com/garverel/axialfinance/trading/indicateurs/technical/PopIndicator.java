/*
 * Returns the opening price of the current strategy position. When there is no strategy context,
 * or it holds no opening price, the result is an undefined value with a reason.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

/**
 * Computes the opening price of the current position, if available.
 */
public class PopIndicator extends BaseIndicator {

    public PopIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "POP";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Parameter[] getArrayParams() {
        // Takes no parameters, since the value depends only on the strategy context and not on a
        // tick offset.
        return new Parameter[0];
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        if (context().getStrategyContext() != null) {
            Double stop = context().getStrategyContext().getPrixOpen();
            // The null check on the boxed Double avoids unboxing a missing price.
            if (stop != null) {
                return stop;
            }
        }
        return undefinedWithReason(idx, "Pas de position ouverte");
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format = new GraphIndicatorFormat();
        format.setThickness(0);
        return format;
    }

    @Override
    public boolean isHotListUsable() {
        return false;
    }

}
