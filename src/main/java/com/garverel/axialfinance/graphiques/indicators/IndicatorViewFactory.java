package com.garverel.axialfinance.graphiques.indicators;

/**
 * The chart indicator registry (conf key indicateur.ViewFactory) as the main chart sees it.
 */
public interface IndicatorViewFactory {

  /**
   * The strategy results box drawn over the main chart when a strategy is shown.
   */
  IndicatorWrapper getStrategyBoxIndicator();
}
