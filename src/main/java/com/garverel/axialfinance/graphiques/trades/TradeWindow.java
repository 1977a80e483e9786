/*
 * Window model for trades frames: random starting position, saved size, and boolean settings
 * stored per window under the "trade." prefix, with the shared configuration as fallback.
 */
package com.garverel.axialfinance.graphiques.trades;

import com.garverel.axialfinance.graphiques.ColumnConfigStore;
import com.garverel.axialfinance.graphiques.FrameType;

import java.awt.Point;

public class TradeWindow extends ColumnConfigStore{
	public TradeWindow() {
		setType(FrameType.TRADES);
		// Position décalée aléatoirement
		int l = (int)Math.floor(50.0*(Math.random()-0.5));
		// The same offset is applied to both axes. For example, Math.random() 0.9 gives
		// floor(20.0) = 20, so (320, 170); offsets run from -25 to 24.
		location = new Point(300+l, 150+l) ;
		
		// Width and height come from configuration keys suffixed by the frame type code,
		// defaulting to 250 by 400.
		int width = config.getInt("last.dim.w." + type.getCode(), 250);
		int height = config.getInt("last.dim.h." + type.getCode(), 400);
		size = new java.awt.Dimension(width, height);
	}

	@Override
    public boolean getBoolean(String key, boolean defaut){
    	// A stored "1" means true and any other stored value false; only an absent key falls back
    	// to the configuration.
    	Object v = getSettings().get("trade." + key);
    	if (v == null)
    		return config.getBoolean(key, defaut);
    	else
    		return "1".equals(v);
    }
	@Override
    public void setBoolean(String key, boolean value){
    	// Stored as "1" or "0", the form getBoolean reads back.
    	getSettings().put("trade." + key, value ? "1" : "0");
    }
	@Override
    public boolean getBoolean(String key){
    	Object v = getSettings().get("trade." + key);
    	if (v == null)
    		return config.getBoolean(key, false);
    	else
    		return "1".equals(v);
    }

	/**
	 * A standalone model belongs to a trades window of its own, outside the workspace: its panel
	 * has no frame to detach or dock.
	 */
	public void setStandalone(boolean standalone) {
		setBooleanSetting("trade.standalone", standalone);
	}

	public boolean isStandalone() {
		// Defaults to false when the setting was never stored.
		return getBooleanSetting("trade.standalone", false);
	}
}
