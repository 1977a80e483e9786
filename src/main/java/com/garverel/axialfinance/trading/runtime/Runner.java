package com.garverel.axialfinance.trading.runtime;

/**
 * Lifecycle of a strategy execution loop, observed through StrategyListener.
 */
public interface Runner {
  
  public void start();
  
  public void stop();
  
  /**
   * Verifie si le runner tourne ou non.
   */
  public boolean isRunning();
  
  public void addListener(StrategyListener listener);
}
