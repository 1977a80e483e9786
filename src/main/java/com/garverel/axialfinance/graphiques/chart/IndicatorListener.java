/*
 * Single-method callback interface: implementers receive onChange calls carrying a ChartPanel.
 */
package com.garverel.axialfinance.graphiques.chart;

public interface IndicatorListener {
  void onChange(ChartPanel panneau);
}
