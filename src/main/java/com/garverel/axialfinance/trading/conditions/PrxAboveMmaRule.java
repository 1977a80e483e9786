/*
 * Compares a chosen price field at offset n1 with a simple moving average of another chosen price
 * field at offset n2. The price comes from the PRX indicator. The average is built on each call
 * over the context's ticks. The condition holds when the price is greater than or equal to the
 * average.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.commun.i18n.Messages;

/**
 * PRX(n1, Prix1) >= MMAR(n2, Periode, Prix2).
 */
public class PrxAboveMmaRule extends Condition{

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n1", ParamType.INT);
        param1.setKey("n1");
        param1.setMinimum(0);
        param1.setNumber(0);

        // Prix1 and Prix2 both default to the closing price, so with defaults the test compares
        // the close with a moving average of closes over 15 bars.
        Parameter param2 = new Parameter("Prix1", ParamType.PRIX);
        param2.setKey("Prix1");
        param2.setValue(PriceField.CLOSE);

        Parameter param3 = new Parameter("n2", ParamType.INT);
        param3.setKey("n2");
        param3.setMinimum(0);
        param3.setNumber(0);

        Parameter param4 = new Parameter("Periode", ParamType.INT);
        param4.setKey("Periode");
        param4.setMinimum(1);
        param4.setNumber(15);

        Parameter param5 = new Parameter("Prix2", ParamType.PRIX);
        param5.setKey("Prix2");
        param5.setValue(PriceField.CLOSE);

        return new Parameter[]{param1, param2, param3, param4, param5};
    }

    @Override
    public boolean evaluate(Parametres parametres) {

        final int n1 = parametres.getInt("n1");
        final int n2 = parametres.getInt("n2");
        final TickLookup ca = ContexteEvaluation.getInstance().
            getTickAccess();
        // The price field is stored as an int, and that int selects which tick price the series
        // averages.
        final Series source = new TickPriceSeries(ca::tickFromEnd, 
            parametres.getInt("Prix2"));
        final Series mmar = new SimpleMovingAverage(source,
            parametres.getInt("Periode")).setForward();
        final Indicateur px = ContexteBourse.getIndicateurFactory()
            .getIndicateur("PRX");
        // PRX expects its own keys, n and Prix, so the caller's n1 and Prix1 are copied under
        // those names.
        Parametres ppx = new Parametres();
        ppx.setInt("n", n1);
        ppx.put("Prix", parametres.getInt("Prix1"));

        // Example: a price of 10.2 against an average of 10.0 passes, and equal values also pass.
        return px.evaluate(n1, ppx) >= mmar.valueAt(n2);
    }

    @Override
    public String getCode() {
        return "PRXsupMMA";
    }

    @Override
    public String getFormula() {
        // The price word is localized while the rest of the formula stays fixed.
        return "PRX(n1, " + Messages.getLocalizedString("word.price") +
            "1) >= MMAR(n2, " + "Periode" + ", " +
            Messages.getLocalizedString("word.price") + "2)";
    }

    @Override
    public int getKind() {
        return 0;
    }

}
