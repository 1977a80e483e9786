/*
 * Contract for chart indicators: computing their series from a ChartPanel's ticks and parameters,
 * painting them, and describing their line styles, parameters, value range and pane placement.
 * Each implementation keeps its computed values in lists exposed through getSeries and getValues.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GraphMenuListener;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.quotes.Trade;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

public interface Indicator {

  public void calculate(ChartPanel chartPanel, Parametres paramOptions);
  
  /**
   * tickIndex is the first bar to recompute. CciIndicator, CogIndicator and VolumeIndicator
   * recompute from it through the last tick.
   */
  public void calculateFrom(ChartPanel panel, Parametres params, int tickIndex);
  
  public void paint(ChartPanel chartPanel, Graphics2D g2d, Parametres paramOptions, GraphIndicatorFormat indicatorFormat);
  
  public void paintAt(ChartPanel chart, Graphics2D g2d, Parametres parameters, int x, GraphIndicatorFormat indicatorFormat);
  
  public double getValueAt(int tickIndex, Parametres paramOptions);
  
  GraphIndicatorFormat getDrawingStyle(); // format graphique preconfigure
  
  String getCode();

  String getLabel();
  
  String getTitle(Parametres paramOptions);
  
  int getPrecision();

  LineStyle[] getLineStyles();

  ChartType[] getLineTypes(int n);

  double[] getLevels();

  boolean isOverlay();

  boolean isSeparatePane();

  boolean isAvailableFor(Periodicite periodePrix);

  boolean isOscillator();

  boolean isEditable();

  double getMinValue();

  double getMaxValue();

  Parameter[] getParameters();

  List getValues();
  
  List[] getSeries();
  
  void setSeries(List[] series);
  
  double getValueOf(List list, int i);
  
  Rectangle getBounds();
  
  void setPanel(GraphMenuListener panel);
 
  void reset();
  
  void setData(ChartPanel prixData);
  
  void invalidate();

  void onTrade(Trade trade);

	
}
