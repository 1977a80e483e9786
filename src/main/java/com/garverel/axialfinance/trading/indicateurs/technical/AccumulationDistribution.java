package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;

import java.util.HashMap;
import java.util.Map;

/**
 * Accumulation/distribution line, summed across calls through the context cache under this
 * indicator's code.
 */
public class AccumulationDistribution extends BaseIndicator {

	@Override
	public String getCode() {
		return "ADI";
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public Parameter[] getArrayParams() {
		Parameter n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setMinimum(0);
		n.setNumber(0);
		
		return new Parameter[] { n };
	}

	@Override
	public double evaluate(int courant, Parametres parametres) {
		int cr = parametres.getInt("n");
				
		Tick tick = tickAccess().getTick(cr);
		if (tick == null) {
			return undefined(courant);
		}

		try {
			return accumulateDraw(cr);
		} catch (Exception e) {
			return undefinedWithCause(courant, e);
		}
	}

	@Override
	public GraphIndicatorFormat getFormatGrapheIndic() {
		return new GraphIndicatorFormat();
	}

	
	/**
	 * Reprend la dernière valeur du draw mise en cache et y ajoute la contribution
	 * du tick d'indice index, puis remet le résultat en cache
	 * @param index l'indice du tick pour lequel le draw est calculé
	 * @return le draw somme pour l'indice en cours
	 */
	@SuppressWarnings("unchecked")
	private double accumulateDraw(int index) {

		double draw;
  
   	   	Map<String, Object> cache = (Map<String, Object>) context().getCache(getCode());
		if (cache == null) {
			cache = new HashMap<String, Object>();
			context().addCache(getCode(), cache);
		}
		// The cached total is removed and not read in place, so a failure below leaves no stale
		// total in the cache.
		draw = takeCachedDraw(cache, index);
	 
		Tick last = tickAccess().getTick(index);
		double diff = last.getHigh() - last.getLow();
		// A tick with high equal to low adds nothing rather than dividing by zero.
		if (diff != 0) {
			// Example: volume 1000, open 10, close 12, high 13, low 9 adds 1000 * 2 / 4 = 500.
			draw += last.getVolume() * (last.getClose() - last.getOpen()) / diff;
		}
		// The total does not depend on index, so it grows correctly only when each tick is
		// evaluated once and in order.
		cache.put("draw", draw);
		
		return draw;
	}

	
	/**
	 * Retire du cache la dernière valeur calculée du draw
	 * @param cache le cache de contexte
	 * @return la valeur retirée, 0 si le cache n'en contenait pas
	 */
	@SuppressWarnings("unchecked")
	private double takeCachedDraw(Map<String, Object> cache, int index) {
		// A missing entry starts the sum from 0; a non-Double value under this key would raise a
		// ClassCastException.
		Double draw = (Double) cache.remove("draw");
		if (draw != null) {
			return draw;
		}
		return 0;
	}

}
