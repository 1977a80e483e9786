/*
 * Rebuilds a Kagi chart from past closes up to reference tick n and turns its state on that tick
 * into a signal code. evaluate reads n, the hidden reversal threshold and whether that threshold
 * is a percentage. computeTrend then replays ticks toward the reference, extending or reversing a
 * single current PriceBar and keeping the last finished bar's open and low as breakout levels.
 * reversalThreshold turns the threshold into a price distance for the current bar. Exceptions
 * during the replay become undefined values.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.Date;

/**
 * Signal de tendance issu d'un graphe de Kagi.
 */
public class KagiIndicator extends BaseIndicator {
	
	@Override
	public String getCode() {
		return "KAGI";
	}

	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public Parameter[] getArrayParams() {
		final Parameter p_n = new Parameter("n", ParamType.INT);
		p_n.setKey("n");
		p_n.setMinimum(0);
		p_n.setNumber(0);
		
		// The unit is stored as a PriceUnit and compared in evaluate, as an int, with the PCENT
		// ordinal. The default DEVISE therefore keeps the threshold as an absolute price distance.
		final Parameter p_unite = new Parameter("Unités", ParamType.UNITE);
		p_unite.setKey("Unités");
		p_unite.setValue(PriceUnit.DEVISE);
		
		final Parameter p_seuil = new Parameter("Seuil", ParamType.DOUBLE);
		p_seuil.setKey("Seuil");
		p_seuil.setVisible(false);
		p_seuil.setNumber(2);
		
		return new Parameter[] { p_n, p_unite, p_seuil };
	}
	
	@Override
	public double evaluate(final int p_indice, final Parametres p_parametres) {		
		final int l_n = p_parametres.getInt("n");
		final double l_seuil = p_parametres.getDouble("Seuil");
		boolean pcent = PriceUnit.PCENT.ordinal() == p_parametres.getInt("Unités");
		
		if(this.tickAccess().getTick(l_n) == null) {
			return undefined(p_indice);
		} else {
			try {
				return computeTrend(l_n, l_seuil, pcent);
			} catch (Exception e) {
				return undefinedWithCause(p_indice, e);
			} 
		}
	}
	
	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		final GraphIndicatorFormat formatGraphIndic =  new GraphIndicatorFormat();
		formatGraphIndic.setThickness(1);
		return formatGraphIndic;
	}
	
    /**
     * Calcul du signal de tendance à la date de référence.
     * @param initOffset offset du tick de référence
     * @param pSeuil seuil de retournement
     * @param pcent seuil exprimé en pourcentage
     * @return 3 / -3 cassure haussière / baissière, 2 / -2 retournement haussier / baissier,
     *         1 / -1 tendance haussière / baissière, 0 si non déterminé
     */
    private double computeTrend(int initOffset, final double pSeuil, boolean pcent) {
    	PriceBar l_currentBar = null;
    	if(this.tickAccess().getTick(initOffset) == null) return 0;
    	
    	boolean trendSup = false;
    	double l_previousLow = 0;
    	double l_previousHigh = 0;
    	// The replay stops at the first tick carrying this date, so the reference tick is
    	// recognised by its date, not by its offset.
    	Date l_dateReference = this.tickAccess().getTick(initOffset).getDate();
		
    	// Nombre de ticks à remonter selon le mode d'exécution
    	int l_nIterations = 0;
    	// Screening replays 100 ticks before the reference, graph mode replays the relative index
    	// plus 100, and backtest replays the relative index alone. In any other mode the loop runs
    	// once, only seeds the bar, and returns -1.
    	if(context().isModeScreening()) {
    		l_nIterations = 100;
    	} else if(context().isModeGraphe()) {
    		l_nIterations = context().getIndiceRelatif() + 100;
    	} else if(context().isModeBacktest()) {
    		l_nIterations = context().getIndiceRelatif();
    	}
    	// 0 tant que le sens de la première barre n'est pas connu
    	int l_phase = 0;
        // Offsets count down to 0, so bar start and end dates advance as the loop moves toward the
        // reference tick.
        for(int offset = l_nIterations; offset >= 0; offset--) {
        	Tick l_currentTick = this.tickAccess().getTick(initOffset + offset);
        	// The first tick seeds a flat bar whose high, low and close are all its close, and
        	// both breakout levels start at that close.
        	if(l_currentBar == null) {
        		l_currentBar = new PriceBar();
        		l_currentBar.setStartDate(l_currentTick.getDate());
        		l_currentBar.setEndDate(l_currentTick.getDate());
        		l_currentBar.setHigh(l_currentTick.getClose());
        		l_currentBar.setLow(l_currentTick.getClose());
        		l_currentBar.setClose(l_currentTick.getClose());
        		l_previousHigh = l_currentTick.getClose();
        		l_previousLow = l_currentTick.getClose();
        	} else if(l_phase == 0) {
        		if(l_currentTick.getClose() > l_currentBar.getClose()) {
        			// la première barre devient une up bar
        			l_phase = 1;
        			l_currentBar.setVisible(true);
        			l_currentBar.setClose(l_currentTick.getClose());
        			l_currentBar.setHigh(l_currentTick.getClose());
        		} else if(l_currentTick.getClose() < l_currentBar.getClose()) {
        			// la première barre devient une down bar
        			l_phase = 1;
        			l_currentBar.setVisible(false);
        			l_currentBar.setClose(l_currentTick.getClose());
        			l_currentBar.setLow(l_currentTick.getClose());
        		}
        		l_currentBar.setEndDate(l_currentTick.getDate());
        		l_currentBar.isVisible();
        		trendSup = l_currentBar.isVisible();
        	} else {
        		if(l_currentBar.isVisible()) {
        			// On prolonge l'up bar
            		l_currentBar.setEndDate(l_currentTick.getDate());
        			if(l_currentTick.getClose() > l_currentBar.getOpen()) {
        				l_currentBar.setHigh(l_currentTick.getClose());
        				l_currentBar.setClose(l_currentTick.getClose());
    	        		// trendSup flips only on the first close above the previous high after a
    	        		// down trend. Code 3 is returned when that flip lands on the reference
    	        		// tick.
    	        		if(l_currentTick.getClose() > l_previousHigh) {
    	        			if(!trendSup) {
    	        				trendSup = true;
                    			if(l_currentTick.getDate().equals(l_dateReference)) {return 3;}
    	        			}
    	        		}
        			} else if(l_currentTick.getClose() > l_currentBar.getOpen() - reversalThreshold(pSeuil, pcent, l_currentBar)) {
        				// MàJ de la borne inf
        				l_currentBar.setClose(l_currentTick.getClose());
                		l_currentBar.setEndDate(l_currentTick.getDate());
        			} else {
        				// Clôture de l'up bar et création d'une down bar
        				l_previousHigh = l_currentBar.getOpen();
        				l_previousLow = l_currentBar.getLow();
        				double l_high = l_currentBar.getOpen();
        				l_currentBar = new PriceBar();
        				l_currentBar.setStartDate(l_currentTick.getDate());
        				l_currentBar.setEndDate(l_currentTick.getDate());
        				l_currentBar.setHigh(l_high);
        				l_currentBar.setLow(l_currentTick.getClose());
  						l_currentBar.setClose(l_currentTick.getClose());
  						l_currentBar.setVisible(false);
  						// Cassure du plus bas précédent
  						if(l_currentTick.getClose() < l_previousLow) {
  							// Breaking the finished bar's low on the reversal tick turns the trend
  							// down. On the reference tick, -3 then takes precedence over the plain
  							// reversal code -2.
  							trendSup = false;
  							if(l_currentTick.getDate().equals(l_dateReference)) {return -3;}
    	        		}
  						l_currentBar.isVisible();
  						if(l_currentTick.getDate().equals(l_dateReference)) {return -2;}
        			}
        		} else {
        			// On prolonge la down bar
        			l_currentBar.setEndDate(l_currentTick.getDate());
        			// A new low extends the down bar. The first close below the previous low while
        			// the trend is up gives -3 on the reference tick.
        			if(l_currentTick.getClose() < l_currentBar.getLow()) {
        				l_currentBar.setLow(l_currentTick.getClose());
        				l_currentBar.setClose(l_currentTick.getClose());
        				if(l_currentTick.getClose() < l_previousLow) {
    	        			if(trendSup) {
    	        				trendSup = false;
                     			if(l_currentTick.getDate().equals(l_dateReference)) {return -3;}
    	        			}
    	        		}
        			} else if(l_currentTick.getClose() < l_currentBar.getLow() + reversalThreshold(pSeuil, pcent, l_currentBar)) {
        				// MàJ de la borne sup
        				l_currentBar.setClose(l_currentTick.getClose());
                		l_currentBar.setEndDate(l_currentTick.getDate());
        			} else {
        				// Clôture de la down bar et création d'une up bar
        				l_previousHigh = l_currentBar.getOpen();
        				l_previousLow = l_currentBar.getLow();
        				double l_low = l_currentBar.getLow();
        				l_currentBar = new PriceBar();
        				l_currentBar.setStartDate(l_currentTick.getDate());
        				l_currentBar.setEndDate(l_currentTick.getDate());
        				l_currentBar.setHigh(l_currentTick.getClose());
        				l_currentBar.setLow(l_low);
  						l_currentBar.setClose(l_currentTick.getClose());
  						l_currentBar.setVisible(true);
  						// Cassure du plus haut précédent
  						if(l_currentTick.getClose() > l_previousHigh) {
  							trendSup = true;
  							if(l_currentTick.getDate().equals(l_dateReference)) {return 3;}
    	        		}
  						l_currentBar.isVisible();
  						if(l_currentTick.getDate().equals(l_dateReference)) {return 2;}
        			}
        		}
        	}
            // When the reference tick brings no breakout or reversal, only the trend is reported:
            // 1 if up, -1 if down.
            if(l_currentTick.getDate().equals(l_dateReference)) {
            	return trendSup ? 1.0f : -1.0f;
            }
        }
        
        // Reached only when no visited tick carries the reference date.
        return 0;
    }
    
    /**
     * In percent mode the threshold is a share of the up bar's low or of the down bar's open.
     * Threshold 2 on a low of 50 gives 1.0, and on an open of 40 gives 0.8.
     */
    private double reversalThreshold(final double pSeuil, final boolean pcent, final PriceBar pPriceBar) {
    	 if(!pcent) {
         	return pSeuil;
         } else {
        	 if(pPriceBar.isVisible()) { // up bar
        		 return (pSeuil * pPriceBar.getLow()) / 100; 
        	 } else { // down bar
        		 return (pSeuil * pPriceBar.getOpen()) / 100; 
        	 }
         }
    }

}
