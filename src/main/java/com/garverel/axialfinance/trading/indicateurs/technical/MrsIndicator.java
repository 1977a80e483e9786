/*
 * Computes the relative strength of the current stock against the stock given by Code, as the
 * distance of the price ratio from its own simple moving average over Periode values. evaluate
 * first checks that the current stock has a tick at n and that the other stock and its tick on
 * that date exist. It then builds the ratio series, the average and the final series lazily, and
 * reads the final series at n.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.AbstractIndicator;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.stocksmanager.model.Stock;

/**
 * Computes the strength of the stock relative to another stock, compared with its moving average.
 */
public class MrsIndicator extends BaseIndicator {

    public MrsIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "MRS";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);

        Parameter param2 = new Parameter("Periode", ParamType.INT);
        param2.setKey("Periode");
        param2.setMinimum(1.0);
        param2.setNumber(52.0);

        Parameter param3 = new Parameter("Code", ParamType.STOCK);
        param3.setKey("Code");
        param3.setValue("15328");

        return new Parameter[] { param1, param2, param3 };
    }

    @Override
    public double evaluate(int idx_, Parametres params) {
        final int n = params.getInt("n");
        final int periode = params.getInt("Periode");
        final long code = params.getLong("Code");

        Stock stk1 = context().getStock();
        Tick tick1 = tickAccess().getTick(n);
        if (tick1 == null) {
            return undefined(idx_);
        }

        Stock stk2;
        Tick tick2;
        // Code 0 reuses the current stock and tick without a repository lookup.
        if (code == 0) {
            stk2 = stk1;
            tick2 = tick1;
        } else {
            stk2 = StockRepository.getInstance().getStockById(code);
            tick2 = tickAccess().getStockTick(code, tick1.getDate());
        }
        if (stk2 == null || tick2 == null) {
            return undefinedWithReason(idx_, "Pas de valeur ni tick pour " + code + " (" + idx_ + ")");
        }

        try {
            // Caching lets the moving average and the final series share each ratio value instead
            // of recomputing it. A date with no tick for the other stock throws here, and the
            // exception is caught below.
            CachedSeries s = new CachedSeries(idx -> {
                Tick t1 = tickAccess().getTick(idx);
                Tick t2 = tickAccess().getStockTick(stk2.getId(), t1.getDate());
                return t1.getClose() / t2.getClose();
            });
            AbstractIndicator ma = new SimpleMovingAverage(s, periode).setForward();
            Series mrs = idx -> {
                // A ratio of 1.1 against an average of 1.0 gives 10 * (1.1 / 1.0 - 1) = 1.
                return 10 * (s.valueAt(idx) / ma.valueAt(idx) - 1);
            };
            return mrs.valueAt(idx_);
        } catch (Exception e) {
            return undefinedWithCause(idx_, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

}
