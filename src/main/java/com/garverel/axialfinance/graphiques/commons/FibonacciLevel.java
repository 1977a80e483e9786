package com.garverel.axialfinance.graphiques.commons;

import java.awt.Color;

/**
 * Niveau d'un objet graphique de type fibonacci
 */
public class FibonacciLevel {

  /**
   * Level numbers start at 1 and serve as the index plus one into the ratio tables.
   */
  private int level;
  private double ratio;
  private Color color;
  /**
   * Visible and selected are distinct: selected marks an editable level, visible whether it is
   * shown.
   */
  private boolean visible;
  private boolean selected;

  /**
   * new level
   * 
   * @param level 1..
   */
  public FibonacciLevel(int level) {
    this.level = level;
  }

  /**
   * @return numéro du niveau, à partir de 1
   */
  public int getLevel() {
    return level;
  }

  /**
   * @return ratio ex. 1.618
   */
  public double getRatio() {
    return ratio;
  }

  public void setRatio(double ratio) {
    this.ratio = ratio;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * The label is built from the level number only, not the ratio.
   */
  public String getLabel() {
    return "Niveau " + level; //$NON-NLS-1$
  }
}
