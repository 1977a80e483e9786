package com.garverel.axialfinance.commons;

/**
 * An entry drawn in a margin of a chart, keyed by its pixel row in the map that
 * StockMapper.paintExtras receives.
 */
public class ChartEntry {
}
