/*
 * Fixed stop-loss whose level is the open price moved against the trade by computeAmount and
 * rounded onto the stock's price scale. It returns an order when a bar opens beyond the level or
 * touches it: code 10 for long, 11 for short.
 */
package com.garverel.axialfinance.trading.strategies.exits;

import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.EchelleCotation;

import java.util.logging.Level;

/**
 * Stop de type MAX
 * 
 *
 */
public class StopLossMax extends Stop {

	public StopLossMax() {
		super();
		quantity = 3;
	}

	@Override
	public OrderState2 createOrder(boolean isLong, double openPrice,int nbTick, Tick tick) {
		OrderState2 order = null;
		if (active) {
			double amount = computeAmount(openPrice);
			EchelleCotation echelle= stock.getCurrentEchelle();
			if (isLong) {
				referencePrice = echelle.roundDown(openPrice - amount);	
				// A bar opening at or below the level fills at its open, because the level was
				// already passed. Otherwise a low touching the level fills at the level. Example:
				// open 100 with amount 3 gives 97; a bar opening at 96 exits at 96, and a bar
				// opening at 99 with low 96.5 exits at 97.
				if ( tick.getOpen()<= referencePrice) {
					order = new OrderState2();
					order.setCode(10);
					order.setAsk(tick.getOpen());
				}else if (tick.getLow()<= referencePrice) {
					order = new OrderState2();
					order.setCode(10);
					order.setAsk(referencePrice);
				}
			}else {
				referencePrice = echelle.roundUp(openPrice + amount);
				if ( tick.getOpen()>= referencePrice) {
					order = new OrderState2();
					order.setCode(11);
					order.setAsk(tick.getOpen());
				}else if (tick.getHigh()>= referencePrice) {
					order = new OrderState2();
					order.setCode(11);
					order.setAsk(referencePrice);
				}
			}
		}
		return order;
	}
	
	/**
	 * Recomputes the level from the given price instead of the open, with the same rounding.
	 * Errors are logged and keep the previous level.
	 */
	@Override
	public void update(boolean longDirection, Tick tick, double referencePriceIn) {
		this.lastTick = tick;
		try{
			double amount = computeAmount(referencePriceIn);
			EchelleCotation echelle= stock.getCurrentEchelle();
			if (longDirection) {
				this.referencePrice = echelle.roundDown(referencePriceIn - amount);
			} else {
				this.referencePrice = echelle.roundUp(referencePriceIn + amount);
			}
		}catch(Exception e) {
			logger.log(Level.WARNING, "Erreur init StopLossMax", e);
		}
	}

}
