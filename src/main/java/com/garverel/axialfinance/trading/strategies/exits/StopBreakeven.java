/*
 * Breakeven exit whose reference is the open price moved by value in the trade's favour and
 * rounded onto the stock's price scale. The stop arms once a whole bar trades beyond that
 * reference. After that, an adverse touch returns an order at the reference, or at the bar's open
 * when the bar gaps through it: code 18 for long, 19 for short.
 */
package com.garverel.axialfinance.trading.strategies.exits;

import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.EchelleCotation;

import java.util.logging.Level;

/**
 * Stop de type Breakeven
 * 
 *
 */
public class StopBreakeven extends Stop {
	/**
	 * Set once a bar lies wholly on the profitable side of the reference, and cleared only by
	 * onActivate, so it persists across calls.
	 */
	private boolean triggered; 
	
	public StopBreakeven() {
		super();
		quantity = 6;
	}

	@Override
	public OrderState2 createOrder(boolean isLong, double openPrice,int nbTick, Tick tick) {
		OrderState2 order = null;
		if (active) {
			// VALUE_ABSOLUTE adds a fixed offset and VALUE_PERCENT adds a percentage of the open. For
			// example, an open of 100 with value 2 gives 102. Any other type leaves the reference at
			// the open.
			double ref = openPrice;
			if (isLong) {
				if ((valueType == VALUE_ABSOLUTE) ) {
					ref += value;
				}else if (valueType == VALUE_PERCENT){
					ref += (openPrice * value)/100;
				}
				referencePrice = stock.getCurrentEchelle().roundDown(ref);
				// Example: open 100 with absolute value 2 gives a reference of 102. A bar with low
				// 102.5 arms the stop. Later, a bar opening at 101.8 exits at 101.8, while a bar
				// opening at 103 with low 101.5 exits at 102.
				if (triggered==false && tick.getLow() >= referencePrice) {
					// declenchement
					triggered=true;
				}
				if (triggered) {
					if ( tick.getOpen()<= referencePrice) {
						order = new OrderState2();
						order.setCode(18);
						order.setAsk(tick.getOpen());
					}else if (tick.getLow()<= referencePrice) {
						order = new OrderState2();
						order.setCode(18);
						order.setAsk(referencePrice);
					}
				}
			}else {
				if ((valueType == VALUE_ABSOLUTE) ) {
					ref -= value;
				}else if (valueType == VALUE_PERCENT){
					// ref still equals openPrice here, so the short percentage offset matches the
					// long one.
					ref -= (ref * value)/100;
				}
				// The reference is recomputed on every call, so a value set by update is replaced
				// on the next createOrder.
				referencePrice = stock.getCurrentEchelle().roundUp(ref);
				if (triggered==false && tick.getHigh() <= referencePrice) {
					// declenchement
					triggered=true;
				}
				if (triggered) {
					if ( tick.getOpen()>= referencePrice) {
						order = new OrderState2();
						order.setCode(19);
						order.setAsk(tick.getOpen());
					}else if (tick.getHigh()>= referencePrice) {
						order = new OrderState2();
						order.setCode(19);
						order.setAsk(referencePrice);
					}
				}
				
			}
		}
		return order;
	}

	/**
	 * Only rounds the given price onto the scale, down for long and up for short, without adding
	 * value. Errors are logged and leave the previous reference.
	 */
	@Override
	public void update(boolean longDirection, Tick tick, double referencePriceIn) {
		this.lastTick = tick;
		try{
			EchelleCotation echelle= stock.getCurrentEchelle();
			if (longDirection) {
				this.referencePrice = echelle.roundDown(referencePriceIn);
			} else {
				this.referencePrice = echelle.roundUp(referencePriceIn);
			}
		}catch(Exception e) {
			logger.log(Level.WARNING, "Erreur init StopBreakeven", e);
		}
	}

	@Override
	public void onActivate(boolean longDirection) {
		this.triggered= false; 
	}


}
