/*
 * Trailing exit whose level follows an indicator. onActivate and update set the level from the
 * indicator at a given bar index. Each createOrder first tests the tick against the level left by
 * earlier calls, then moves the level to the indicator's value at the current relative index.
 * Levels are rounded onto the stock's price scale, down for long and up for short. Each level
 * change and exit is appended to an Execution history that callers read with getOrders and empty
 * with clearOrders.
 */
package com.garverel.axialfinance.trading.strategies.exits;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.StrategyContext;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.broker.order.Execution;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.EchelleCotation;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class TrailingStop extends Stop {
	/**
	 * Grows with each recorded entry until clearOrders is called. getOrders returns this same
	 * list.
	 */
	private List<Execution> orders = new ArrayList<Execution>();
	
	
	public TrailingStop() {
		super();
		quantity = 5;
	}

	@Override
	public OrderState2 createOrder(boolean isLong, double openPrice,int nbtick, Tick tick) {
		OrderState2 order = null;
		this. lastTick = tick;
		// lastTick was just set to tick, so this tests the incoming tick for null.
		if (active && this.lastTick != null) {
			if (isLong) {
				// The breach test uses the level from earlier calls, before this tick moves it.
				if (this.lastTick.getLow() < referencePrice) {
					this.recordOrder(isLong,3);
					order = new OrderState2();
					order.setCode(12);
					// A bar lying wholly below the level fills at its high. Example: with level
					// 50, high 49 and low 48, the fill is 49.
					order.setAsk(Math.min(referencePrice, this.lastTick.getHigh()));
					return order;
				}
			}else {
				if (this.lastTick.getHigh() > referencePrice) {
					this.recordOrder(isLong, 3);
					order = new OrderState2();
                    order.setCode(13);
					// Short mirror: with level 50 and a bar from 51 to 52, the fill is 51.
					order.setAsk(Math.max(referencePrice, this.lastTick.getLow()));
					return order;
				}
			}
			//updateRef
			double oldRefPrice = referencePrice;
			try {
				// If evaluation fails, the level keeps its old value and no type 2 entry follows.
				double result = indicator.evaluate(ContexteEvaluation.getInstance().getIndiceRelatif(), this.buildParams(indicator));
				EchelleCotation echelle= stock.getCurrentEchelle();
				if (isLong) {
					referencePrice = echelle.roundDown(result);
				} else {
					referencePrice = echelle.roundUp(result);
				}
			}catch(Exception e) {
				logger.log(Level.WARNING, "Erreur calcul du TrailingStopLevel", e);
			}
			// Type 2 marks a level that moved.
			if (oldRefPrice!=referencePrice) {
				recordOrder(isLong, 2);
			}
			// When the evaluation context reports rank 0, a type 3 entry is added as well.
			if (ContexteEvaluation.getInstance().getRang()==0) {
				recordOrder(isLong, 3);
			}
		}else if (this.lastTick==null) {
			logger.warning("StopTrailing : tick = null !");
		}
		return order;
	}

	@Override
	public void update(boolean longDirection, Tick tick, double referencePriceIn) {
		StrategyContext strategyContext = ContexteEvaluation.getInstance().getStrategyContext();
		this. lastTick = tick;
		int in = ContexteEvaluation.getInstance().getIndiceRelatif() - strategyContext.getNbBarsSignalOpen();
		try {
			// Evaluated at the strategy context's bar count and recorded with type 1.
			double value = indicator.evaluate(strategyContext.getNbBarsSignalOpen(), this.buildParams(indicator));
			EchelleCotation echelle= stock.getCurrentEchelle();
			if (longDirection) {
				referencePrice = echelle.roundDown(value);
			} else {
				referencePrice = echelle.roundUp(value);
			}
			recordOrder(longDirection,1);
		}catch(Exception e) {
			logger.log(Level.WARNING, "Erreur init TrailingStop", e);
		}
		
	}
	@Override
	public void onActivate(boolean longDirection) {
		try {
			// Evaluated at index 0 and recorded with type 0.
			double value = indicator.evaluate(0, this.buildParams(indicator));
			EchelleCotation echelle= stock.getCurrentEchelle();
			if (longDirection) {
				referencePrice = echelle.roundDown(value);
			} else {
				referencePrice = echelle.roundUp(value);
			}
			recordOrder(longDirection,0);
		}catch(Exception e) {
			logger.log(Level.WARNING, "Erreur init TrailingStop", e);
		}
		
	}

	
	

	// Copie des parametres necessaires pour le calcul de l'indicateur
	private Parametres buildParams(Indicateur indic) {
		return IndicatorParams.paramsFromDefinitions(indic.getArrayParams());
	}
	
	public void clearOrders() {
		orders.clear();
	}
	public List<Execution> getOrders(){
		return orders;
	}
	
	/**
	 * The direction goes into settled, the current level into price and the type code into count,
	 * with quantity 5 and the evaluation context's date.
	 */
	private void recordOrder(boolean order,int type){
		Execution trailingOrder = new Execution();
		trailingOrder.setSettled(order);
		trailingOrder.setQuantity(5);
		trailingOrder.setDate(ContexteEvaluation.getInstance().getDate());
		trailingOrder.setPrice(referencePrice);
		trailingOrder.setCount(type);
		
		orders.add(trailingOrder);
	}

	


}
