/*
 * Time stop: while active, it returns a code 21 order at the tick's close on each call where
 * nbTick is at least priority.
 */
package com.garverel.axialfinance.trading.strategies.exits;

import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;

public class TimeExit extends Stop {

	@Override
	public OrderState2 createOrder(boolean isLong, double openPrice,int nbTick, Tick tick) {
		OrderState2 order = null;
		if (active) {
			if (nbTick>= priority ) {
				// a la cloture
				order = new OrderState2();
				order.setCode(21);
				order.setAsk(tick.getClose());
			}
		}
		return order;
	}
	
	public TimeExit() {
		super();
		quantity = 1;
	}

}
