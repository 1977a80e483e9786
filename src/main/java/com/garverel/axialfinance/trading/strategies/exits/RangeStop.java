/*
 * Exit rule for trades whose price stays in a band. It tracks the lowest and highest close since
 * activation. Once nbTick reaches priority with the whole range inside openPrice plus or minus
 * computeAmount, it returns an order at the close: code 14 for long, 15 for short.
 */
package com.garverel.axialfinance.trading.strategies.exits;

import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;

public class RangeStop extends Stop{
	
	private double maxRef;
	private double minRef;
	
	public RangeStop() {
		super();
		quantity = 7;
	}

	@Override
	public void onActivate(boolean isLong) {
		// Starting max at 0 and min at Double.MAX_VALUE lets the first close set both.
		maxRef = 0;
		minRef = Double.MAX_VALUE;
	}

	@Override
	public OrderState2 createOrder(boolean isLong, double openPrice,int nbTick, Tick tick) {
		OrderState2 order = null;
		if (active) {
			if (isLong) {
				double amount = computeAmount(openPrice);
				minRef = Math.min(minRef, tick.getClose());
				maxRef = Math.max(maxRef, tick.getClose());
				// Example: with open 100 and amount 2, closes from 99 to 101.5 stay within 98 to
				// 102, so the order fires on the first tick where nbTick reaches priority. One
				// close at 102.5 blocks it until onActivate resets the range.
				if (nbTick>= priority && (maxRef <=openPrice + amount) && (minRef>=openPrice - amount)) {
					// a la cloture
					order = new OrderState2();
					order.setCode(14);
					order.setAsk(tick.getClose());
				}
			}else {
		               double amount = computeAmount(openPrice);
		               minRef = Math.min(minRef, tick.getClose());
		               maxRef = Math.max(maxRef, tick.getClose());
		               if (nbTick>= priority && (maxRef <=openPrice + amount) && (minRef>=openPrice - amount)) {
		                  order = new OrderState2();
		                  // a la cloture
		                  order.setCode(15);
		                  order.setAsk(tick.getClose());
		               }
			}
		}
		return order;
	}

}
