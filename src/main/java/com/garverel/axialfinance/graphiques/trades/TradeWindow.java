package com.garverel.axialfinance.graphiques.trades;

import com.garverel.axialfinance.graphiques.ColumnConfigStore;
import com.garverel.axialfinance.graphiques.FrameType;

import java.awt.Point;

public class TradeWindow extends ColumnConfigStore{
	public TradeWindow() {
		setFrameType(FrameType.TRADES);
		// Position décalée aléatoirement
		int l = (int)Math.floor(50.0*(Math.random()-0.5));
		// The start position is shifted on both axes by the same random offset in [-25, 24], e.g.
		// 0.9 gives l = 20 and (320, 170).
		position = new Point(300+l, 150+l) ;
		
		int width = config.getInt("last.dim.w." + frameType.getName(), 250);
		int height = config.getInt("last.dim.h." + frameType.getName(), 400);
		size = new java.awt.Dimension(width, height);
	}

	@Override
    public boolean getBoolean(String key, boolean defaut){
    	Object v = getValues().get("trade." + key);
    	if (v == null)
    		return config.getBoolean(key, defaut);
    	else
    		return "1".equals(v);
    }
	@Override
    public void setBoolean(String key, boolean value){
    	// Booleans are stored as "1"/"0" under the "trade." prefix and never written to the global
    	// config.
    	getValues().put("trade." + key, value ? "1" : "0");
    }
	@Override
    public boolean getBoolean(String key){
    	Object v = getValues().get("trade." + key);
    	if (v == null)
    		return config.getBoolean(key, false);
    	else
    		return "1".equals(v);
    }
}
