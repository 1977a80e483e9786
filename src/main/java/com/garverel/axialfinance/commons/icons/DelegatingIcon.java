/*
 * Gives a scalable icon a numeric weight so wrappers can be sorted. Each overridden size, scale,
 * paint, image, copy and resize call goes straight to the wrapped icon.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Forwards everything to a wrapped icon and orders instances by their weight.
 */
public class DelegatingIcon extends ScalableIcon
  implements Comparable<DelegatingIcon> {

  /**
   * Stored as given, so setScale on the wrapper changes this icon for anyone else holding it.
   */
  private ScalableIcon icon;
  protected double weight;
  
  public DelegatingIcon(ScalableIcon icon, double weight) {
    // No override here reads this zero size; each asks the wrapped icon.
    super(0, 0);
    this.icon = icon;
    this.weight = weight;
  }

  @Override
  protected int getNaturalWidth() {
    return icon.getNaturalWidth();
  }

  @Override
  protected int getNaturalHeight() {
    return icon.getNaturalHeight();
  }

  @Override
  public double getScale() {
    return icon.getScale();
  }

  @Override
  public void setScale(double scale) {
    icon.setScale(scale);
  }

  @Override
  public int getIconHeight() {
    return icon.getIconHeight();
  }

  @Override
  public int getIconWidth() {
    return icon.getIconWidth();
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    icon.paintIcon(c, g, x, y);
  }

  @Override
  public BufferedImage getImage() {
    return icon.getImage();
  }

  @Override
  protected Object clone() {
    // The result is whatever the wrapped icon returns, so this wrapper and its weight are not part
    // of it; withSize behaves the same.
    return icon.clone();
  }

  @Override
  public ScalableIcon withSize(int width, int height) {
    return icon.withSize(width, height);
  }

  @Override
  protected void paintShape(Graphics2D g) {
    icon.paintShape(g);
  }

  @Override
  public int compareTo(DelegatingIcon icon) {
    // Double.compare places NaN after every other weight, and distinct wrappers with equal weight
    // compare as 0.
    return Double.compare(weight, icon.weight);
  }

}
