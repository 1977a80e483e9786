/*
 * Process-wide singleton that keeps a list of IndicatorListener objects and calls onChange on each
 * one, in the order they were added, with the ChartPanel passed to notifyListeners. The list
 * accepts duplicates, so a listener added twice is called twice, and removeListener removes one
 * occurrence.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorListener;

import java.util.ArrayList;
import java.util.List;

public class FrameRegistry
{
  private static FrameRegistry instance = new FrameRegistry();
  
  public static FrameRegistry getInstance()
  {
    return instance;
  }
  
  private List<IndicatorListener> listeners = new ArrayList<IndicatorListener>();

  public void addListener(IndicatorListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeListener(IndicatorListener listener)
  {
    listeners.remove(listener);
  }
  
  public void notifyListeners(ChartPanel source)
  {
    for (IndicatorListener listener : listeners) {
      listener.onChange(source);
    }
  }

}
