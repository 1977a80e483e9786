/*
 * Records one strategy event for a stock at a given date: its state, together with the order,
 * execution, stop and tick involved. Only the state is set at construction and cannot change
 * afterwards; everything else is filled through setters. describe turns the state and the order's
 * action into a short text.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

public class StrategySignal {

	public enum SignalState {
		SIGNAL, EXECUTED, NO_EXECUTED, PASS, STOP
	}

	private Stock stock;

	private Date date;

	private SignalState state;

	private Order2 order;

	private OrderState2 execution;

	private Stop position;

	private Tick tick;

	public StrategySignal(SignalState etat) {
		this.state = etat;
	}

	public Stock getStock() {
		return stock;
	};

	public void setStock(Stock action) {
		this.stock = action;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public SignalState getState() {
		return state;
	}

	public Order2 getOrder() {
		return order;
	}

	public void setOrder(Order2 ordre) {
		this.order = ordre;
	}

	public OrderState2 getExecution() {
		return execution;
	}

	public void setExecution(OrderState2 execution) {
		this.execution = execution;
	}

	public Tick getTick() {
		return tick;
	}

	public void setTick(Tick tick) {
		this.tick = tick;
	}

	public Stop getPosition() {
		return position;
	}

	public void setPosition(Stop position) {
		this.position = position;
	}

	/**
	 * Describes the signal state and its order
	 */
	public String describe() {
		// When no order is set, the result is "?" whatever the state is.
		if (order == null) {
			return "?";
		} else {
			StringBuilder sb = new StringBuilder();

			switch (this.state) {
			case SIGNAL:
				sb.append("signal");
				break;
			case EXECUTED:
				sb.append("ordre executed");
				break;
			case NO_EXECUTED:
				sb.append("ordre no executed");
				break;
			case PASS:
				sb.append("pass");
				break;
			case STOP:
				sb.append("stop");
				break;

			default:
				break;
			}

			// The action part of the text comes from OrderActionLabel.describeAction, placed after
			// the state word and a colon.
			sb.append(" : " + OrderActionLabel.describeAction(order));

			return sb.toString();
		}
	}

}
