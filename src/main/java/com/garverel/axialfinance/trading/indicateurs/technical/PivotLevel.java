/*
 * Exposes a support level of the context's current stock, selected by the Rang parameter, as an
 * indicator value. evaluate uses n only to check that tick n exists; the level comes from the
 * ResSupManager singleton and is the same for every such n. The indicator is refused for hot
 * lists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.stocksmanager.model.Stock;

/**
 * Indicator to expose Pivot levels.
 */
public class PivotLevel extends BaseIndicator {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return "LVLS";
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Parameter[] getArrayParams() {

        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        // Rang must be at least 1 and defaults to 1, while pivotAt accepts only 1 to 3.
        Parameter level = new Parameter("Rang", ParamType.INT);
        level.setKey("Rang");
        level.setMinimum(1);
        level.setNumber(1);
        return new Parameter[] { n, level };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double evaluate(int i, Parametres prm) {

        int n = prm.getInt("n");
        int levelIdx = prm.getInt("Rang");

        if (tickAccess().getTick(n) == null) {
            return undefined(i);
        }

        return pivotAt(levelIdx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHotListUsable() {
        return false;
    }

    /** Value of the pivot level of the given rank (1 to 3), 0 otherwise. */
    private double pivotAt(int levelIdx) {

        Stock stock = context().getStock();

        // With no current stock the value is 0, not undefined.
        if (stock == null) {
            return 0;
        }

        if (levelIdx >= 1 && levelIdx <= 3) {
            // The SUPPORT type passed to getOrCreateResSup is fixed, so only Rang selects the level.
            return ResSupManager.getInstance().getOrCreateResSup(stock, ResSup.SUPPORT, levelIdx).getValue();
        }

        // Any other rank, such as 4, also gives 0, so 0 cannot be told apart from a missing stock.
        return 0;
    }

}
