/*
 * Base for indicators that take a day offset n and a STOCK-typed Code parameter defaulting to "0".
 * It fixes the type, a zero-thickness graph format and a false isHotListUsable, and leaves getCode
 * and evaluate to subclasses.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

public abstract class AbstractStockIndicator extends BaseIndicator {
    @Override
    public abstract String getCode();

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Code", ParamType.STOCK);
        p2.setKey("Code");
        p2.setValue("0");

        return (new Parameter[] { p1, p2 });
    }

    @Override
    public abstract double evaluate(int i, Parametres p);

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat elm = new GraphIndicatorFormat();
        elm.setThickness(0);
        return elm;
    }
    
    /**
     * Subclasses inherit this false answer unless they override it.
     */
    @Override
    public boolean isHotListUsable() {
        return false;
    }
}
