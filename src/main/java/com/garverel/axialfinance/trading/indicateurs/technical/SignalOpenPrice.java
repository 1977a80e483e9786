/*
 * Returns the Prix field of the tick that the strategy context holds as the signal-open tick, or
 * undefined when there is no strategy context or no such tick. The value comes from the strategy
 * context, not from the tick series read by the other indicators.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.List;

/**
 * Price of the tick on which the current strategy signal was opened.
 */
public class SignalOpenPrice extends BaseIndicator {


    @Override
    public String getCode() {
        return "TISO";
    }


    @Override
    public int getType() {
        return 0;
    }


    @Override
    public Parameter[] getArrayParams() {

        List<Parameter> a = new ArrayList<Parameter>();
        Parameter p = new Parameter("n", ParamType.INT);
        p.setLabel("n");
        p.setMinValue(0.0);
        p.setDefaultValue(0.0);

        a.add(p);

        // The price parameter defaults to the close field; evaluate reads it back as an integer id
        // and passes it to getPrix.
        p = new Parameter("Prix", ParamType.PRIX);
        p.setLabel("Prix");
        p.setValue(PriceField.CLOSE);
        a.add(p);

        return a.toArray(new Parameter[]{});
    }


    @Override
    public double evaluate(int index, Parametres params) {
        // Outside a strategy evaluation getStrategyContext is null and the indicator is undefined.
        if (this.context().getStrategyContext() != null) {
            Tick t = this.context().getStrategyContext().getTickSignalOpen();
            if (t != null) {
                return t.getPrix(params.getInt("Prix"));
            }
        }
        return undefined(index);
    }


    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat f = new GraphIndicatorFormat();
        f.setThickness(0);
        return f;
    }


    /**
     * Returns false; the value depends on a running strategy's context.
     */
    @Override
    public boolean isHotListUsable() {
        return false;
    }


}
