/*
 * Callback for portfolio changes, notified either with a portfolio, one of the three key constants
 * and a value, or with a value alone.
 */
package com.garverel.axialfinance.portfolios.commons;

import com.garverel.broker.portfolio.Portfolio2;

public interface PortfolioObserver {
  public static final String KEY_POSITION = "position";
  public static final String KEY_TRESO = "treso";
  public static final String KEY_SIMUL = "simul";
  public void notify(Portfolio2 p, String key, Object value);
  public void notify(Object value);
}
