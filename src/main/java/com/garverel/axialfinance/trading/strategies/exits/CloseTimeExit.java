/*
 * Exit rule that, while active, returns a code 20 order priced at the tick's close. It fires once
 * the tick's minute of day, in the stock's current schedule time zone, reaches the schedule's
 * close(2) value.
 */
package com.garverel.axialfinance.trading.strategies.exits;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;

public class CloseTimeExit extends Stop{
	

	@Override
	public OrderState2 createOrder(boolean isLong, double openPrice,int nbTick, Tick tick) {
		OrderState2 order = null;
		if (active) {
			if (isAfterClose(tick) ) {
				// a la cloture
				order = new OrderState2();
				order.setCode(20);
				order.setAsk(tick.getClose());
			}
		}
		return order;
	}
	
	public CloseTimeExit() {
		super();
		quantity = 2;
	}

	private boolean isAfterClose(Tick tick) {
            // A minute of day of 0 or below never triggers the exit.
            int buffer = DateHelper.minuteOfDayIn(tick.getDate(), stock.getCurrentSchedule().getTimeZone());
            if (buffer > 0) {
		   return (buffer >= stock.getCurrentSchedule().getClose(2));
            }
            return false;
	}
}
