/*
 * Declares the callbacks for strategy runtime events, which a Runner accepts through its
 * addListener method; each method handles one kind of event, and the selection, order and result
 * callbacks also receive the Strategy concerned.
 */
package com.garverel.axialfinance.trading.runtime;

import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategySignal;

import java.util.List;

public interface StrategyListener {
  
  public void onStart();

  public void onStop();

  public void onUpdate();

  public void onReset();
  
  public void onSelect(Strategy strategy);

  public void onDeselect(Strategy strategy);

  /**
   * Callback de notification d'un ordre.
   * 
   * @param strategy la strategie concernee
   */
  public void onOrder(Strategy strategy);

  public void onResults(Strategy strategy, List<StrategySignal> signals);
}
