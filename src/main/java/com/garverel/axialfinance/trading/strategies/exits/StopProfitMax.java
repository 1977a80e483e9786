/*
 * Profit target built as the mirror of the loss stop. The level is the open moved in the trade's
 * favour by computeAmount, rounded up for long and down for short. It returns an order at that
 * level, or at the bar's open when the bar gaps past it: code 16 for long, 17 for short.
 */
package com.garverel.axialfinance.trading.strategies.exits;

import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.EchelleCotation;

import java.util.logging.Level;

/**
 * Stop de type Profit Max
 * 
 *
 */
public class StopProfitMax extends Stop {

	public StopProfitMax() {
		super();
		quantity = 4;
	}

	@Override
	public OrderState2 createOrder(boolean isLong, double openPrice,int nbTick, Tick tick) {
		OrderState2 order = null;
		if (active) {
			if (isLong) {
				double amount = computeAmount(openPrice);
				referencePrice = stock.getCurrentEchelle().roundUp(openPrice + amount);
				// Example: open 100 with amount 5 gives 105. A bar opening at 106 exits at 106,
				// while a bar opening at 103 with high 105.2 exits at 105.
				if ( tick.getOpen()>= referencePrice) {
					order = new OrderState2();
					order.setCode(16);
					order.setAsk(tick.getOpen());
				} else if (tick.getHigh()>= referencePrice) {
					order = new OrderState2();
					order.setCode(16);
					order.setAsk(referencePrice);
				}
			}else{
                                   double amount = computeAmount(openPrice);
                                   referencePrice = stock.getCurrentEchelle().roundDown(openPrice - amount);
                                   // Short side with the same numbers: the target is 95, reached
                                   // when the open or the low gets to it.
                                   if ( tick.getOpen()<= referencePrice) {
                                      order = new OrderState2();
                                      order.setCode(17);
                                      order.setAsk(tick.getOpen());
                                   } else if (tick.getLow()<= referencePrice) {
                                      order = new OrderState2();
                                      order.setCode(17);
                                      order.setAsk(referencePrice);
                                   }
				
			}
		}
		return order;
	}

	/**
	 * Builds the same level from the given price instead of the open. createOrder recomputes the
	 * level from openPrice on every call, so this value holds only until then. Errors are logged
	 * and keep the previous level.
	 */
	@Override
	public void update(boolean longDirection, Tick tick, double referencePriceIn) {
		this.lastTick = tick;
		try{
			double amount = computeAmount(referencePriceIn);
			EchelleCotation echelle= stock.getCurrentEchelle();
			if (longDirection) {
				this.referencePrice = echelle.roundUp(referencePriceIn + amount);
			} else {
				this.referencePrice = echelle.roundDown(referencePriceIn - amount);
			}
		}catch(Exception e) {
			logger.log(Level.WARNING, "Erreur init StopProfitMax", e);
		}
	}

}
