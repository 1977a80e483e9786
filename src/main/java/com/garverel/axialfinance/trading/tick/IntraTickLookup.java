/*
 * Tick lookup that returns the intra tick for offset zero when that mode is on, and otherwise
 * counts from the end of the list. It can also map an offset on the evaluated stock to the tick of
 * another stock with the same date.
 */
package com.garverel.axialfinance.trading.tick;

import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.StrategyContext;
import com.garverel.commons.Tick;

import java.util.List;

public class IntraTickLookup extends TickLookup {

    @Override
    public Tick tickFromEnd(int offset) {
        StrategyContext context = ContexteEvaluation.getInstance().getStrategyContext();
        if (context.isIntraTickOn() && offset == 0) return context.getIntraTick();
        else return super.tickFromEnd(offset);
    }

    public Tick tickOfStockAtOffset(int offset, long stockId) {
        // The map must hold a store for stockId; the series for the current periodicity is the one
        // that gets searched.
        TickStore ts = getContext().getMapParamStockTickContainers().get(stockId);
        List<Tick> ticks = ts.getSeries(getContext().getPeriodicite()).getTicks();
        
        Tick onGraph = tickAtGraphIndex(offset + getContext().getIndiceDebutGraph());
        // The other stock's tick is found by a date search, which gives null when that series has
        // fewer than two ticks or the date falls outside it.
        if(onGraph != null) return tickInListAt(ticks, onGraph.getDate());
        else return null; 
    }

    private Tick tickAtGraphIndex(int graphIndex) {
        List<Tick> allTicks = getContext().getTicks();
        // The graph start cancels out: start 50, relative index 100 and offset 5 give graph index
        // 55 and list index 50 + 100 - 55 = 95, which is the relative index minus the offset.
        int indice = getContext().getIndiceDebutGraph() + getContext().getIndiceRelatif() - graphIndex; 
        if (indice < 0 || indice >= allTicks.size()) return null;
        return allTicks.get(indice);
    }
    
}
