/*
 * Declares the graph operations exposed alongside MainActionListener: clearing segments or the
 * cursor, setting a mode, zooming in and out, redrawing and adding a graphical object.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;

public interface GraphMenuListener extends MainActionListener {

  public void clearSegments();

  public void clearCursor();

  public void setMode(int type);

  public void zoomIn();

  public void zoomOut();

  public void redraw();

  public void addObject(ObjetGraphique indicatorWrapper);
}
