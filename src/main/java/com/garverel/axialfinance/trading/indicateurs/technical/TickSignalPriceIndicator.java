/*
 * Returns one price of the signal-close tick recorded in the strategy context, with Prix choosing
 * which price field is read. It is undefined when there is no strategy context or no such tick,
 * and it is marked unusable in hot lists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Le prix du tick de clôture de signal enregistré par une stratégie
 */
public class TickSignalPriceIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "TISC";
    }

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

        Parameter p2 = new Parameter("Prix", ParamType.PRIX);
        p2.setKey("Prix");
        // Prix defaults to the close field; evaluate reads it back as an int and passes it to
        // getPrix to pick the field.
        p2.setValue(PriceField.CLOSE);
        return new Parameter[] { p1, p2 };
    }

    @Override
    public double evaluate(int cur, final Parametres pp) {
        if(context().getStrategyContext()!=null) {
            Tick tickSignal = context().getStrategyContext().getTickSignalClose();
            if (tickSignal!=null) {
                return tickSignal.getPrix(pp.getInt("Prix"));
            }
        }
        return undefined(cur);
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format=new GraphIndicatorFormat();
        format.setThickness(0);
        return format;
    }

    @Override
    public boolean isHotListUsable() {
        return false;
    }
}
