/*
 * Bundles per-series context into one mutable object: a position, a periodicity, the last tick, a
 * trade, notification settings and a date-to-signal map. Accessors store and return references as
 * given, so the map set here is the same object callers later read or change.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;

import java.util.Date;
import java.util.Map;

public class SeriesContext {
	private int position;
	private Periodicite periodicite;	// Jours, Minutes, Ticks, Volume, Delta Price, etc.
	private Tick lastTick;
	private Trade trade;
	private NotificationSettings state;
	/**
	 * Stays null until setOrdersByDate is called, because no default map is created.
	 */
	private Map<Date, TradeSignal> ordersByDate;
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public Periodicite getPeriodicite() {
		return periodicite;
	}
	public void setPeriodicite(Periodicite periodicite) {
		this.periodicite = periodicite;
	}
	public Trade getTrade() {
		return trade;
	}
	public void setTrade(Trade trade) {
		this.trade = trade;
	}
	public Tick getLastTick() {
		return lastTick;
	}
	public void setLastTick(Tick lastTick) {
		this.lastTick = lastTick;
	}
	public NotificationSettings getState() {
		return state;
	}
	public void setState(NotificationSettings state) {
		this.state = state;
	}
	public Map<Date, TradeSignal> getOrdersByDate() {
		return ordersByDate;
	}
	public void setOrdersByDate(Map<Date, TradeSignal> ordersByDate) {
		this.ordersByDate = ordersByDate;
	}
}
