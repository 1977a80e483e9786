/*
 * Long-side form of ThreeBarSetupCondition that supplies its code, its formula, the SIDE_LONG
 * direction and the entry test isEntryTrigger. isEntryTrigger scans sdl ticks starting at offset
 * start. It combines their overall high-low span with a gap between the first and last tick and
 * with the parent's moving average.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;

/**
 * TBOGB(n).
 */
public class TbougBuyRule extends ThreeBarSetupCondition {

    @Override
    public String getCode() {
        return "TBOUGBuy";
    }

    @Override
    public String getFormula() {
        return "TBOGB(n)";
    }

    @Override
    protected int getDirection() {
        return TradeSignal.SIDE_LONG;
    }

    @Override
    protected boolean isEntryTrigger(int start, int sdl, double threshold) {

        final TickLookup t = ContexteEvaluation.getInstance().
                getTickAccess();

        double high = Double.MIN_VALUE;
        double low = Double.MAX_VALUE;
        // Missing ticks are skipped, so the span covers only the ticks that exist.
        for (int z = 0; z < sdl; z++) {

            Tick ti = t.tickFromEnd(start + z);
            if (ti != null) {
                high = Math.max(high, ti.getHigh());
                low = Math.min(low, ti.getLow());
            }
        }

        // The first tick is at start and the last at start+sdl-1, which is the far end of the
        // scanned window.
        Tick tlast = t.tickFromEnd(start + sdl - 1);
        Tick tfirst = t.tickFromEnd(start);

        // The span test uses the threshold argument, while the moving-average test uses the
        // inherited field of the same name. Example: with a first tick high of 9.8 and a last tick
        // low of 10.1, the gap holds, and then the span and average tests decide the result.
        if (tlast != null && tfirst != null && 
                high - low >= threshold && tfirst.getHigh() < tlast.getLow()
                    && movingAverage(start, lookback)
                    > tfirst.getClose() + this.threshold) {
                return true;
            }
        return false;
    }

}
