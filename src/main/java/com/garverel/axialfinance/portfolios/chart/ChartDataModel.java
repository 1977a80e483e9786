/*
 * Keeps about 26 weeks of a stock's daily ticks and tracks which index window of them the chart
 * shows. load and reload refill the list from the tick caches. selectRange turns a dragged pixel
 * span into a zoom window, rescales the bars, and undoes the zoom on a reverse drag.
 * updateIndexRange publishes firstIndex/lastIndex, which PriceScale reads to limit its high/low
 * search. While zoomed, count and visibleTicks describe the zoomed subset, but getTicks still
 * returns the full list.
 */
package com.garverel.axialfinance.portfolios.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.portfolios.PositionDetailPanel;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds daily ticks covering 26 weeks before the stock's last daily tick, plus the zoom state. Zoom
 * is expressed as a first/last index window and a bar width in pixels.
 */
public class ChartDataModel {
	private List<Tick> ticks;
	private List<Tick> visibleTicks;
	private Stock stock;
	private double barWidth = 4.5;
	private int pixelOffset;
	private int viewWidth;
	private int zoom = 0;
	private int count;
	private boolean zoomed;
	private double savedBarWidth = 4.5;
	private int firstIndex;
	private int lastIndex;
	private int zoomFirst;
	private int zoomLast;
	
	public ChartDataModel() {
		// allocate a new list of ticks
		ticks = new ArrayList<Tick>();
		visibleTicks = new ArrayList<Tick>();
		// Overrides the 4.5 field initialiser, so a new model starts with 5-pixel bars.
		resetBarWidth();
	}

	public void load(Stock s) {
		this.stock = s;
		zoomed = false;
		try {
			Date d = new Date();
			// 26 weeks in milliseconds is 15,724,800,000, which is larger than an int can hold;
			// the leading long literal keeps the product in long arithmetic.
			d.setTime(LastTickCache.getInstance().getDate(s).getTime() - 26L*60*60*24*7*1000);			
			ticks.clear();
			ticks.addAll(DailyTickCache.getInstance().getTicksSince(s, d));
			count = ticks.size();
			resetBarWidth();
			updateIndexRange();
		}
		catch (Exception ex) {
			ticks.clear();
		}
	}
	
	public void reload() {
		// Unlike load, reload keeps the current bar width when not zoomed and only restores the
		// saved width when leaving a zoom.
		if(zoomed) barWidth = savedBarWidth;
		zoomed = false;
		try {
			Date d = new Date();
			d.setTime(LastTickCache.getInstance().getDate(stock).getTime() - 26L*60*60*24*7*1000);			
			ticks.clear();
			ticks.addAll(DailyTickCache.getInstance().getTicksSince(stock, d));
			count = ticks.size();
			updateIndexRange();
		}
		catch (Exception ex) {
			ticks.clear();
		}
	}

	public void clear() {
		ticks.clear();
	}
	
	public void resetBarWidth(){
		barWidth = 5;
	}
	
	public double getBarWidth(){
		return barWidth;
	}

	public void setBarWidth(double w){
		barWidth = w;
	}
	
	public void setZoom(int z){
		zoom = z;
		zoomed  = false;
		updateIndexRange();
	}
	
	public int getZoom(){
		return zoom;
	}
	
	public void setPixelOffset(int offset){
		pixelOffset = offset;
	}
	
	public int getPixelOffset(){
		return pixelOffset;
	}
	
	public void setViewWidth(int w){
		viewWidth = w;
	}
	
	public List<Tick> getTicks() {
		return ticks;
	}
	
	public List<Tick> getAllTicks() {
		return ticks;
	}
		
	public int getCount(){
		return count;
	}
	
	/**
	 * Formats the date in slash form and parses it back, which drops the time of day; returns null
	 * if the parse fails.
	 */
	private Date truncateToDay(Date d){
		Date d1 = null;
		String s = PriceFormats.getSlashDate().format(d);
		try{
			d1 = PriceFormats.getSlashDate().parse(s);
		}
		catch(Exception e){			
		}
		return d1;
	}
	
	/**
	 * start and end are pixel positions divided by the current bar width. Example: barWidth 5,
	 * start 50, end 120 gives ticks 10..24. With viewWidth 600 the bars become 600/15 = 40 px, and
	 * floor((600 - 14*40 - 10)/40) = 0 extra ticks are added.
	 */
	public void selectRange(int start, int end){
		if(end > start){
			count = getTicks().size();
			zoomFirst = (int)Math.round(start/barWidth);
			zoomLast = (int)Math.round(end/barWidth);
			if(zoomFirst < 0) zoomFirst = 0;
			if(zoomLast >= count) zoomLast = count - 1;
			// Selections spanning fewer than five ticks are ignored and leave the state unchanged.
			if(zoomLast - zoomFirst >= 4){
				// The width is saved only on the first zoom, so nested zooms still restore the
				// original unzoomed width.
				if(!zoomed) {
					savedBarWidth = barWidth;
				}
				zoomed = true;
				count = zoomLast - zoomFirst + 1;
				computeBarWidth();
				int additionalTicks = (int)Math.floor(((double)viewWidth - (double)(zoomLast - zoomFirst) * barWidth - 10)/barWidth);
				zoomLast += additionalTicks;
				if(zoomLast >= getTicks().size()) zoomLast = getTicks().size() - 1;
				visibleTicks.clear();
				for(int i = zoomFirst; i <= zoomLast; i++){
					visibleTicks.add(getTicks().get(i));
				}
				count = visibleTicks.size();
				updateIndexRange();
			}
		}
		else if(end < start && zoomed){
			zoomed = false;
			barWidth = savedBarWidth;
			count = ticks.size();
			updateIndexRange();
			PositionDetailPanel positionDetailPanel = ContexteBourse.getEcranPortfolio().getSituationPanel();
			if(positionDetailPanel != null) positionDetailPanel.resetChartScale();
		}
	}
	
	/**
	 * Five or fewer ticks get fixed 120-pixel bars. Otherwise viewWidth/count is integer division,
	 * so bars are whole pixels, e.g. 600/15 = 40.
	 */
	private void computeBarWidth(){		
		if(count <= 5){
			barWidth = 120.0;
		}
		else{
			/*
			 *  set a bar width that will fit all ticks in the viewing area
			 */		
			barWidth = (int)Math.floor(viewWidth/count);
		}
	}

	public boolean isZoomed(){
		return zoomed;
	}
	
	public int getFirstIndex(){
		return firstIndex;
	}

	public int getLastIndex(){
		return lastIndex;
	}
	
	public void setFirstIndex(int id){
		firstIndex = id;
	}
	
	/**
	 * With an empty list lastIndex becomes -1, so loops from firstIndex to lastIndex run zero
	 * times.
	 */
	private void updateIndexRange(){
		if(!zoomed){
			firstIndex = 0;
			lastIndex = ticks.size() - 1;
		}
		else{
			firstIndex = zoomFirst;
			lastIndex = zoomLast;
		}
	}
}
