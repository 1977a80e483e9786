package com.garverel.axialfinance.trading.tick;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.commons.Tick;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Permet de retrouver un tick sur un stock a une date donnee ou avec un décalage
 */
public class TickLookup {
    protected Logger logger = Logger.getLogger(getClass().getName());
    
    protected ContexteEvaluation getContext() {
        return ContexteEvaluation.getInstance();
    }
    
    /**
     * Offset 0 is the last tick of the current stock, 1 the one before, and so on.
     */
    public Tick tickFromEnd(int offset) {
        List<Tick> allTicks = getContext().getTicks();
        return tickInListFromEnd(allTicks, offset);
    }
    
    public Tick tickOfStockAt(long stockId, Date date) {
        List<Tick> ticks = null;
        // The current stock's ticks come from the context directly; any other stock is looked up
        // by id.
        if(stockId == getContext().getStock().getId()) {
            ticks = getContext().getTicks();
        } else {
            ticks = getContext().getTicks(stockId);
        }
        return tickInListAt(ticks, date);
    }
    
    /** Autre nom de {@link #tickFromEnd(int)}. */
    public Tick getTick(int offset) {
        return tickFromEnd(offset);
    }

    /** Autre nom de {@link #tickFromEnd(int)}. */
    public Tick tickAt(int offset) {
        return tickFromEnd(offset);
    }

    /** Autre nom de {@link #tickOfStockAt(long, Date)}. */
    public Tick tickAt(long stockId, Date date) {
        return tickOfStockAt(stockId, date);
    }

    /** Autre nom de {@link #tickOfStockAt(long, Date)}. */
    public Tick getStockTick(long stockId, Date date) {
        return tickOfStockAt(stockId, date);
    }

    /** Autre nom de {@link #tickOfStockAt(long, Date)}. */
    public Tick getTickOfStock(long stockId, Date date) {
        return tickOfStockAt(stockId, date);
    }

    /**
     * Retourne le tick situe a la position relatif en partant de la fin de la liste
     */
    protected Tick tickInListFromEnd(List<Tick> list, int relatif) {
        if(list == null || list.isEmpty()) return null;
        
        // With 10 ticks and relatif 0 this is position 9; a relatif of 10 or more, or a negative
        // one, falls outside and gives null.
        int indiceDemande = list.size() - 1 - relatif;
        
        if(indiceDemande < 0 || indiceDemande >= list.size()) return null;
        else return list.get(indiceDemande);
    }

    /**
     * réulisé un algo à la recherhce dicotomique d'un tick d'une date d'aprés un echantillone de donnée réguliere (des ticks)
     */
    protected Tick tickInListAt(List<Tick> ticks, Date date) {
        // At least two ticks are needed, because the search reads both the first and last dates
        // before narrowing.
        if(ticks == null || ticks.size() < 2 ) return null;
        int lowerIndice = 0;
        int higherIndice = ticks.size()-1;
        
        //init the first condition to avoid unnecessary cost
        Date customTickDate = ticks.get(0).getDate();
        int auMieux = 0;
        Date lastDate = ticks.get(ticks.size()-1).getDate();
        
        //early exit
        if(date.before(customTickDate) || date.after(lastDate)) return null;
        else if(date.equals(customTickDate)) return ticks.get(0);
        else if(date.equals(lastDate)) return ticks.get(ticks.size()-1);
        
        // Bisection over ticks sorted by date. When the date lies between two ticks, the earlier
        // tick is returned, so the result is the last tick at or before the date.
        while(!date.equals (customTickDate) ) { // on tournera que si on a pas déjà les head et tail du tableau
            if(date.after(customTickDate) ) {
                lowerIndice = auMieux;
                // Moves right by half the remaining gap, rounded down; with auMieux 0 and
                // higherIndice 9 the next probe is 4.
                auMieux = auMieux + (int)Math.floor(((double)higherIndice - (double)auMieux) / 2);
                
                // Once fewer than two positions remain on the right, auMieux already holds the
                // last tick before the date.
                if((((double)higherIndice - (double)lowerIndice) / 2) < 1) { //interval on the right smaller than 2
                    break;
                }
            } else if(date.before(customTickDate) ) {
                higherIndice = auMieux;
                
                // The date falls between lowerIndice and auMieux, so the tick just before auMieux
                // is taken.
                if(((double)auMieux - (double)lowerIndice ) / 2 < 1 ) { //interval on the left smaller than 2: take the previous tick
                    auMieux--;
                    break;
                }
                // Rounding up ensures the probe always moves left by at least one position.
                auMieux = auMieux - (int)Math.ceil(((double)auMieux - (double)lowerIndice ) / 2 );
            } 
            
            customTickDate = ticks.get(auMieux).getDate();            
        }
        return ticks.get(auMieux);
       
    }
    
}
