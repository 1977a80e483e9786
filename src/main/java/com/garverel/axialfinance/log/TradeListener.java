/*
 * Callback contract for trading events: orders with their date, mode, price and volume, position
 * changes flagged by isVente, and typed text messages.
 */
package com.garverel.axialfinance.log;

import com.garverel.broker.order.Order2;
import com.garverel.broker.portfolio.Position2;

import java.util.Date;

public interface TradeListener {

	void onOrder(Order2 order, Date date, int mode, double price, int volume);

	void onPositionChanged(Position2 position, boolean isVente);

	void onMessage(int type, String msg);
}
