/*
 * Frame model for a strategy window. It holds the segment, legs, stock lists, underlying and
 * multiplier, and stores per-window options as strings, prefixed with "opt.", in the settings map
 * inherited from FrameModel. Reads fall back to the shared config when the window has no value.
 * The interest-rate and quantity-filter setters write to both the window and the config, so the
 * last value set becomes the default for later windows.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.actionsmarches.SegmentStocks;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Modèle de la fenêtre de stratégie
 */
public class StrategyWindow extends FrameModel {
	
	private Segment segment;
	private SegmentStocks action;

	private List<StrategyLeg> buyLegs = new ArrayList<>(); 
	private List<StrategyLeg> sellLegs = new ArrayList<>();
	private List<Stock> stocks = new ArrayList<>();
	private List<Stock> selectedStocks = new ArrayList<>();
	private Stock underlying;
	private List<Stock> underlyingStocks = new ArrayList<>();
	private double multiplier;

	public StrategyWindow() {
		setType(FrameType.OPTIONS);
		// position initiale légèrement aléatoire pour ne pas superposer les fenêtres
		int offset = (int) Math.floor(100 * (Math.random() - 0.5));
		location = new Point(100 + offset, 100 + offset);
		// Size defaults are keyed by the type code, so setType must run before these reads.
		int width = config.getInt("last.dim.w." + type.getCode(), 800);
		int height = config.getInt("last.dim.h." + type.getCode(), 400);
		size = new Dimension(width, height);
	}
	
	public Segment getSegment() {
		return this.segment;
	}

	public void setSegment(Segment segment) {
		this.segment = segment;
	}
	
	public SegmentStocks getAction() {
		return this.action;
	}

	public void setAction(SegmentStocks action) {
		this.action = action;
	}

	public List<StrategyLeg> getBuyLegs() {
		return this.buyLegs;
	}
	
	public List<StrategyLeg> getSellLegs() {
		return this.sellLegs;
	}

	public List<Stock> getStocks() {
		return stocks;
	}

	public Stock getUnderlying() {
		return underlying;
	}

	public void setUnderlying(Stock underlying) {
		this.underlying = underlying;
	}

	public List<Stock> getUnderlyingStocks() {
		return this.underlyingStocks;
	}

	public void setUnderlyingStocks(List<Stock> stocks) {
		this.underlyingStocks = stocks;
	}

	public List<Stock> getSelectedStocks() {
		return this.selectedStocks;
	}

	public void setSelectedStocks(List<Stock> selectedStocks) {
		this.selectedStocks = selectedStocks;
	}

	public double getIntRate() {
		// The window's own value comes first, then config "last.int.rate", then 0.02.
		return getDoubleOption("int.rate", config.getDouble("last.int.rate", 0.02));
	}

	public void setIntRate(double intRate) {
		setDoubleOption("int.rate", intRate);
		config.setProperty("last.int.rate", intRate);
	}

	public int getQtyFilter() {
		// The window's own value comes first, then config "last.qty.filter", then 5.
		return getIntOption("qty.filter", config.getInt("last.qty.filter", 5));
	}

	public void setQtyFilter(int filter) {
		setIntOption("qty.filter", filter);
		config.setProperty("last.qty.filter", filter);
	}
	
	public double getMultiplier() {
		return multiplier;
	}
	
	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}
	
	@Override
	public void setBooleanSetting(String key, boolean value) {
		// Booleans are stored as "1" or "0".
		getSettings().put("opt." + key, value ? "1" : "0");
	}

	@Override
	public boolean getBooleanSetting(String key, boolean defvalue) {
		// Without a window value this falls back to the config key without the "opt." prefix; any
		// stored value other than "1" reads as false.
		Object object = getSettings().get("opt." + key);
		if (object == null) {
			return config.getBoolean(key, defvalue);
		} else {
			return "1".equals(object);
		}
	}

	public void setIntOption(String key, int value) {
		getSettings().put("opt." + key, String.valueOf(value));
	}

	public int getIntOption(String key, int defvalue) {
		Object object = getSettings().get("opt." + key);
		if (object == null) {
			return defvalue;
		} else {
			// Text written under the same key by setDoubleOption, e.g. "5.0", makes parseInt throw
			// NumberFormatException.
			return Integer.parseInt((String)object);
		}
	}

	public void setDoubleOption(String key, double value) {
		getSettings().put("opt." + key, String.valueOf(value));
	}

	public double getDoubleOption(String key, double defvalue) {
		Object object = getSettings().get("opt." + key);
		if (object == null) {
			return defvalue;
		} else {
			return Double.parseDouble((String)object);
		}
	}

	@Override
	public void setStringSetting(String key, String value) {
		// String, boolean and numeric options share the "opt." namespace, so using one key with
		// two setters overwrites the earlier value.
		getSettings().put("opt." + key, value);
	}

	@Override
	public String getStringSetting(String key, String defvalue) {
		Object object = getSettings().get("opt." + key);
		if (object == null) {
			return defvalue;
		} else {
			return (String)object;
		}
	}

}
