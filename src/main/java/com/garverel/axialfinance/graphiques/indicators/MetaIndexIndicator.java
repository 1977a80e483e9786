package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.forex.MetaIndex;
import com.garverel.axialfinance.graphiques.forex.MetaIndexRegistry;
import com.garverel.axialfinance.graphiques.forex.Underlying;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Meta index indicator: weighted sum of the relative moves of the index's underlyings, drawn as candles.
 */
public class MetaIndexIndicator extends BaseIndicator {

	public MetaIndexIndicator() {
		this.code = "MII";
		this.seriesData= new List[]{this.ticks};
		this.lineStyles = getLineStyles();
	}
	
	
	/**
	 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getPrecision()
	 */
	@Override
	public int getPrecision() {
		return 6;
	} 
	
	
	@Override
	public Parameter[] getParameters() {
		Parameter p3 = new Parameter("param3",ParamType.META_INDEX);
		p3.setKey("MetaIndex");
		return new Parameter[] {p3};
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"),ChartType.CANDLE_BI,this.getDefaultColor(),1.0f,LineStyle.DASH0) };
	}

	@Override
	public ChartType[] getLineTypes(int size) {
		ChartType[] types = new ChartType[3];
		types[0] = ChartType.LINE_UNI;
		types[1] = ChartType.CANDLE_UNI;
		types[2] = ChartType.CANDLE_BI;
		return types;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#isEditable()
	 */
	@Override
	public boolean isEditable() {
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#isAvailableFor(com.garverel.axialfinance.commons.Periodicite)
	 */
	@Override
	public boolean isAvailableFor(Periodicite periodicite) {
		// Not offered for the single-tick periodicity.
		return periodicite != Periodicite.UN_TICK;
	}
	

	/**
	 * Computes the candles of the meta index from its weighted underlyings.
	 */
	@Override
	public void calculate(ChartPanel graphPanel, Parametres parametres) {
		this.chart = graphPanel;
		this.priceData = graphPanel.getTicks();

		if(this.priceData.size()==0 ) {
			// nothing to do
			return;
		}
		// The scale's first index is the oldest visible bar, its last index the newest.
		int lastDrawIndex = graphPanel.getScale().getFirstIndex();
		// Both bounds are clamped: start to the last tick and stop to 0.
		int startIndex = Math.min(graphPanel.getScale().getLastIndex()+1,graphPanel.getTicks().size()-1);
		int stopIndex = Math.max(0, lastDrawIndex-1);
		
		this.ticks.clear();
		
		// Computation continues only when the start index is not below the stop index. Otherwise
		// the list stays empty.
		if(this.priceData.size()==0 || startIndex < stopIndex){
			// nothing to compute
			return;
		}
		
		// Pre-fills one null per price tick so that ticks.set(id) below can write to any index.
		resetFrom(0);
		
		Long indexid = parametres.getLong("MetaIndex");
		MetaIndex currentIndex = MetaIndexRegistry.getInstance().findById(indexid);
		if(currentIndex==null){
			return;// no available index
		}
		
		Map<?,Underlying> underlyings = currentIndex.getEntries();
		double totalWeight = currentIndex.getSelectedTotal();
		for (Underlying underlying : underlyings.values()) {
			Stock stock = underlying.getStock();
			// Each weight is divided by the index's selected total, so the weighted sum is a
			// combined relative move.
			double weight = underlying.getWeight()/totalWeight;
			if(!underlying.isActive() || stock == null) {
				continue;
			}
			boolean currencyNeedsSwap = currentIndex.isForeignCurrency(stock) ;
			List<Tick> data = loadStockTicks(stock);
			Tick firstTick = null;
			boolean found = false;
			// The base tick is the underlying's first non-null aligned tick at or after the
			// scale's first (oldest visible) index. All moves are measured against its close.
			int iterator = graphPanel.getScale().getFirstIndex();
			for(int i =0 ;i< this.priceData.size(); i++){
				Tick currentTick = null;
				if(i < data.size()){
					currentTick = data.get(i);
				}
				int id = i;
				if(id >= iterator && !found && currentTick != null){
					firstTick = currentTick;
					found= true;
					break;
				}
			}
			if(firstTick == null){
				// If any underlying lacks a base tick, the whole calculation stops and nothing is
				// published for this index.
				this.ticks.clear();
				return;
			}
			// Only up to 200 bars before the first visible index are computed. Earlier slots stay null.
			int firstCall = Math.max(0,iterator-200);
			
			for(int i =firstCall ;i< this.priceData.size(); i++){
				Tick currentTick = null;
				if(i < data.size()){
					currentTick = data.get(i);
				}
				if(currentTick == null){
					continue;
				}
				// quotes are inverted when the currency has to be swapped
				double close;
				double open;
				double high;
				double low;
				if(!currencyNeedsSwap) {
					// The close is the move since the base. With a base close of 100 and a close
					// of 110, this gives 0.10. An open of 105 then gives 105/110-1+0.10 ≈ 0.0545,
					// so open, high and low are offsets from the close.
					close = (currentTick.getClose()/firstTick.getClose())-1;
					open = (currentTick.getOpen()/currentTick.getClose())-1+close;
					high = (currentTick.getHigh()/currentTick.getClose())-1+close;
					low = (currentTick.getLow()/currentTick.getClose())-1+close;
				}
				else {	   
					// For a foreign currency every ratio is inverted, so high and low swap roles:
					// high uses the low and low uses the high.
					close = (firstTick.getClose()/currentTick.getClose())-1;
					open = (currentTick.getClose()/currentTick.getOpen())-1+close;
					high = (currentTick.getClose()/currentTick.getLow())-1+close;
					low = (currentTick.getClose()/currentTick.getHigh())-1+close;
				}
				int id = i;
				if(this.ticks.size() > id){
					Object present = this.ticks.get(id);
					// The first underlying to reach a slot creates the candle, and later ones add
					// their weighted moves to it.
					if(present == null || !(present instanceof Tick)){
						Tick t = new Tick();
						t.setDate(currentTick.getDate());
						t.setOpen(weight*open);
						t.setHigh(weight*high);
						t.setLow(weight*low);
						t.setClose(weight*close);
						this.ticks.set(id,t);
					}
					else{
						Tick t = (Tick)present;
						t.setOpen(t.getOpen()+weight*open);
						t.setHigh(t.getHigh()+weight*high);
						t.setLow(t.getLow()+weight*low);
						t.setClose(t.getClose()+weight*close);
						this.ticks.set(id,t);

					}
				}
			}
		}
		// Publishes the computed candles for the chart's periodicity under the meta index's id.
		graphPanel.getTicks().forId(currentIndex.getId()).storeTicks(this.ticks, graphPanel.getPeriodicite());
	}
	
	
	/**
	 * Loads the ticks of the stock aligned on the dates of the chart's stock.
	 * An entry is null when no earlier tick of the stock exists for that date.
	 */
	private List<Tick> loadStockTicks(Stock stock) {
		// The result has exactly one entry per date of the chart's own stock, so indexes match
		// priceData.
		List<Tick> loadedTicks = new ArrayList<Tick>(priceData.ticksFor(stock,this.chart.getPeriodicite()));
		// align ticks on the dates of the chart's stock
		return alignToDates(this.priceData.ticksFor(this.chart.getStock().getId(), this.chart.getPeriodicite()),loadedTicks,chart.getPeriodicite());
	}
	

	
	private void resetFrom(int iterator) {
		this.ticks.clear();
		for(int i =iterator ;i< this.priceData.size(); i++){
			this.ticks.add(null);
		}
	}

	

	/**
	 * Aligns the ticks on the dates of the stock's ticks. Where a date is missing, a copy of the
	 * last earlier tick with that date is used.
	 * @param stockTicks the ticks giving the dates
	 * @param ticks the ticks to align
	 */
	private List<Tick> alignToDates(List<Tick> stockTicks, List<Tick> ticks,Periodicite periodicite) {
		List<Tick> aligned = new ArrayList<Tick>();
		
		Iterator<Tick> iterator = ticks.iterator();
		boolean needNext = true;
		Tick currentTick = null;
		Tick lastTick = null;
		for(Tick stockTick : stockTicks){
			boolean placed = false;
			while(iterator.hasNext() || !needNext){
				if(needNext){
					currentTick = iterator.next();
				}
				if(sameDate(currentTick.getDate(), stockTick.getDate(), periodicite)){
					aligned.add(currentTick);
					needNext = true;
					placed = true;
					lastTick = currentTick;
					break;
				}
				// A tick dated before the stock date is passed over but kept as the fallback for
				// gaps.
				if(!currentTick.getDate().after(stockTick.getDate())){
					needNext = true;
					lastTick = currentTick;
					continue;
				}
				// The tick dated after the stock date is kept, not consumed, so that it can still
				// match a later stock date.
				needNext = false;
				Tick copied = null;
				if(lastTick != null){
					copied = new Tick(lastTick);
					copied.setDate(stockTick.getDate());
				}
				aligned.add(copied);
				placed = true;
				break;
			}
			// Once the source ticks run out, the remaining stock dates get copies of the last
			// tick.
			if(!iterator.hasNext() && !placed && lastTick!=null){
				Tick copied = new Tick(lastTick);
				copied.setDate(stockTick.getDate());
				aligned.add(copied);
			}
		}
		return aligned;
	}

	// exact date comparison; the periodicity is not used
	private static boolean sameDate(Date date1, Date date2, Periodicite periodicite) {
		return date1.equals(date2);
	}

	
 
	
	

}
