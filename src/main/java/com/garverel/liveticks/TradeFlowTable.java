/*
 * A live trade grid fed by streaming events. A "LastTick!" event becomes a Trade stamped with a
 * running sequence number. The trade gets a trend from the previous known trade of the same stock
 * and is then added to the circular list. A "LastPrice" event only seeds a baseline price for a
 * stock that has none yet. The style chosen here controls whether the renderer shows price or
 * variation.
 */
package com.garverel.liveticks;

import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

public class TradeFlowTable extends FlowingTable implements StreamingListener {
	public static enum Style {
		PRICE, VARIATION
	};

	private Style style = Style.PRICE;
	/**
	 * Sequence stamped on each added trade. The renderer compares it with the list model's add
	 * count to decide how recently a trade arrived.
	 */
	private long count;




	/**
	 * Create the table.
	 */
	public TradeFlowTable() {
		
		
		setModel(new CircularListModel(100));
		setDefaultRenderer(Trade.class, new TradeRenderer());
		// Object is mapped too because getColumnClass reports String while the list is empty.
		setDefaultRenderer(Object.class, new TradeRenderer());
		setGridColor(new Color(0xe0e0e0));
		
	}

	private Map<Stock, Trade> lastTrades = new HashMap<>();

	@Override
	public void processEvent(StreamingEvent event) {

		Stock stock = event.getStock();
		if (event.isTopic("LastTick!")) {
			Trade trade = getTrade(event);
			trade.setCount(count++);
			Trade last = lastTrades.get(stock);
			// The first trade of a stock without a seeded price keeps no trend. An unchanged price
			// carries the previous trend forward.
			if (last != null) {
				if (trade.getPrice() > last.getPrice()) {
					trade.setTrend(Trend.UP);
				} else if (trade.getPrice() < last.getPrice()) {
					trade.setTrend(Trend.DOWN);
				} else {
					trade.setTrend(last.getTrend());
				}
			}
			lastTrades.put(stock, trade);

			((CircularListModel)getListModel()).add(trade);
		} else if (event.isTopic("LastPrice")) {
			Trade last = lastTrades.get(stock);
			// The seed is kept only if no trade is known yet, so a later price never overwrites
			// real trade history.
			if (last ==null) {
				Trade trade = new Trade();
				trade.setStock(stock);
				trade.setPrice(event.getDoubleValue());
				lastTrades.put(stock, trade);
			}
		} 
	}

	private Trade getTrade(StreamingEvent event) {
		com.garverel.quotes.Trade t = event.getTrade();
		Trade trade = new Trade();
		trade.setStock(event.getStock());
		trade.setPrice(t.getCours());
		trade.setVolume(t.getVolume());
		trade.setPreviousClose(event.getRecap().getPreviousClose());

		return trade;
	}


	public Stock getStockAtPoint(Point point) {
		int row = rowAtPoint(point);
		int col = columnAtPoint(point);
		Trade trade = (Trade) getModel().getValueAt(row, col);
		// Returns null for the ring's marker slot only if that slot's Trade has no stock; empty
		// cells return null.
		return trade != null?trade.getStock():null;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

}
