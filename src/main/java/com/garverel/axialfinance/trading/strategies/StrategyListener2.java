/*
 * Single-method callback that receives a strategy run together with an arbitrary data object.
 */
package com.garverel.axialfinance.trading.strategies;

public interface StrategyListener2 {
   void onChange(StrategyRun run, Object data);
}
