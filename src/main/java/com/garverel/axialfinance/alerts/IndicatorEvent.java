/*
 * Action event that carries the context of an indicator change: a date and a periodicity, plus an
 * optional indicator, Signal3, Strategy2 and enabled flag. The three constructors that mirror
 * ActionEvent leave all of these null or false. The two context constructors fix the event id at
 * 0. Date and periodicity have no setters, so only the constructors can set them.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Signal3;

import java.awt.event.ActionEvent;
import java.util.Date;

public class IndicatorEvent extends ActionEvent
{
	private Date date;
	private Periodicite periodicity;
	private Indicateur indicator;
	private Signal3 portfolio;
	private Strategy2 strategy;
	
	/**
	 * False unless it is passed to the full constructor or set through setEnabled.
	 */
	private boolean enabled;
	
	public IndicatorEvent(Object source, int id, String command) 
	{
		super(source, id, command);		
	}

	public IndicatorEvent(Object source, int id, String command, int modifiers) 
	{
		super(source, id, command, modifiers);
	}

	public IndicatorEvent(Object source, int id, String command, long when, int modifiers) 
	{
		super(source, id, command, when, modifiers);
	}
	
	/**
	 * Leaves indicator, portfolio and strategy null and enabled false; callers can fill them later
	 * through the setters.
	 */
	public IndicatorEvent(Object source, String command, Date date, Periodicite periodicity)
	{
		super(source, 0, command);
		this.date = date;
		this.periodicity = periodicity;
		
	}

	public IndicatorEvent(Object source, String command, 
			Date date, Periodicite periodicity,
			Indicateur indicator, Signal3 portfolio,
			Strategy2 strategy, boolean enabled)
	{
		super(source, 0, command);
		this.date = date;
		this.periodicity = periodicity;
		this.indicator = indicator;
		this.portfolio = portfolio;
		this.strategy = strategy;
		this.enabled = enabled;
	}
	
	public Date getDate() {
		return date;
	}

	public Periodicite getPeriodicity() {
		return periodicity;
	}

	public Indicateur getIndicator() {
		return indicator;
	}

	public void setIndicator(Indicateur indicator) {
		this.indicator = indicator;
	}

	public Signal3 getPortfolio() {
		return portfolio;
	}

	public void setPortfolio(Signal3 portfolio) {
		this.portfolio = portfolio;
	}

	public Strategy2 getStrategy() {
		return strategy;
	}

	public void setStrategy(Strategy2 strategy) {
		this.strategy = strategy;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
