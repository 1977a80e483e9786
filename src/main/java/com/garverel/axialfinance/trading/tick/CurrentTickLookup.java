/*
 * Tick lookup that counts offsets back from the evaluation's relative index instead of from the
 * end of the list. When the intra-tick mode is on, an offset of zero or less is answered with the
 * intra tick.
 */
package com.garverel.axialfinance.trading.tick;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.StrategyContext;
import com.garverel.commons.Tick;

import java.util.List;

public class CurrentTickLookup extends TickLookup {
    
    @Override
    public Tick tickFromEnd(int offset) {
        StrategyContext context = ContexteEvaluation.getInstance().getStrategyContext();
        if(offset <= 0 && context.isIntraTickOn() ) return context.getIntraTick();
        else return relativeTick(offset);
    }
    
    private Tick relativeTick(int relatif) {
        List<Tick> allTicks = getContext().getTicks();
        // The index is the relative index minus the offset, so relative index 10 and offset 3 give
        // 7; an index outside the list gives null.
        int indice = getContext().getIndiceRelatif() - relatif;
        if (indice < 0 || indice >= allTicks.size()) return null;
        return allTicks.get(indice);
    }

}
