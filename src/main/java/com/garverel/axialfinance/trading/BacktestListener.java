/*
 * Callback contract through which a backtest run reports its start, stop, progress and final
 * trades.
 */
package com.garverel.axialfinance.trading;

public interface BacktestListener {
    void onStarted(Object source);

    void onStopped(Object source);

    void onFinished(Object source, BackTestResult trades);

    void onProgress(Object source, BackTestResult syntheses);
}
