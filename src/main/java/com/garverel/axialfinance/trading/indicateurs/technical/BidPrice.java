/*
 * Reports the bid price of the context's current stock, taken from the recap held by the
 * process-wide RecapRepository instead of from tick history. evaluate uses its tick index only
 * when no stock is set, and it does not read the n parameter it declares. The indicator is drawn
 * with zero thickness and refused for hot lists.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.stocksmanager.model.Stock;

/**
 * Indicator exposing the bid price from the recap of the current stock.
 */
public class BidPrice extends BaseIndicator {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return "BID";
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

        // n is an integer offset of at least 0, defaulting to 0, which gives this indicator the
        // same parameter layout as the tick-based indicators.
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);

        return new Parameter[] { n };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double evaluate(int i, Parametres prm) {

        Stock stock = context().getStock();

        if (stock != null) {
            Recap recap = RecapRepository.getInstance().getRecap(stock);

            // A stock without a recap yields 0, while a missing stock yields undefined(i), so 0
            // here may mean a missing recap as well as a zero bid.
            if (recap != null) {
                return recap.getBidPrice();
            } else {
                return 0;
            }
        } else {
            return undefined(i);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat graph = new GraphIndicatorFormat();
        graph.setThickness(0);
        return graph;
    }

    /**
     * This is an indicator that can not be used with HotLists.
     */
    @Override
    public boolean isHotListUsable() {
        return false;
    }

}
