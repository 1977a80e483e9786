/*
 * Tick lookup that counts offsets back from the evaluation's relative index and ignores intra
 * ticks.
 */
package com.garverel.axialfinance.trading.tick;

import com.garverel.commons.Tick;

import java.util.List;

public class RelativeTickLookup extends TickLookup {
    
    @Override
    public Tick tickFromEnd(int offset) {
        List<Tick> allTicks = getContext().getTicks();
        // Relative index 8 and offset 2 give index 6; an index outside the list gives null.
        int indice = getContext().getIndiceRelatif() - offset;
        if (indice < 0 || indice >= allTicks.size()) return null;
        return allTicks.get(indice);
    }

}
