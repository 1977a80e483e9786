/*
 * Returns the close of a stock at offset n. When Code is 0 this is the current stock's tick;
 * otherwise it is the tick of the stock given by Code, on a date derived from the context date and
 * n through advanceDate. The result is undefined when the current stock has no tick at n, and
 * undefined with a reason when the other stock or its tick cannot be found.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

/**
 * Computes the stock price.
 */
public class StkIndicator extends BaseIndicator {

    public StkIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "STK";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);

        Parameter param2 = new Parameter("Code", ParamType.STOCK);
        param2.setKey("Code");
        param2.setValue("15328");

        return new Parameter[] { param1, param2 };
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        int n = params.getInt("n");
        long code = params.getLong("Code");

        // The current tick is required even when Code names another stock, so a gap in the current
        // series gives undefined.
        Stock stk1 = context().getStock();
        Tick tick1 = tickAccess().getTick(n);
        if (tick1 == null) {
            return undefined(idx);
        }

        Stock stk2;
        Tick tick2;
        // Code 0 skips the repository and date lookups.
        if (code == 0) {
            stk2 = stk1;
            tick2 = tick1;
        } else {
            stk2 = StockRepository.getInstance().getStockById(code);
            tick2 = tickAccess().getStockTick(code, advanceDate(stk2, context().getDate(), n));
        }

        if (stk2 == null || tick2 == null) {
            return undefinedWithReason(idx, "Pas de valeur ni tick pour " + code + " (" + idx + ")");
        }
        // Only the close is returned, since there is no price field parameter.
        return tick2.getClose();
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format = new GraphIndicatorFormat();
        format.setThickness(0);
        return format;
    }

}
