/*
 * Holds one set of threshold settings under a fixed id: two flags plus a limit, threshold,
 * minimum, maximum, target and ceiling, each set and read directly. getMinimum returns the value
 * given to setLimit, while the value given to setMinimum is read back through getMinimumValue. The
 * derived checks compare target and ceiling with zero, and threshold with limit.
 */
package com.garverel.axialfinance.portfolios.commons;

public class Thresholds {
  public static final int UNLIMITED = 999999999;

  private int     id;
  private boolean active;
  private boolean enabled;
  private double  limit;    
  private double  threshold;
  private double  minimum;
  private double  maximum;
  private double  target;
  private double  ceiling;
  
  public Thresholds(int id) {
    this.id = id;
  }
  
  public int getId() {
    return id;
  }
  
  public boolean isActive() {
    return active;
  }
  
  public void setActive(boolean active) {
    this.active = active;
  }
  
  public double getMinimum() {
    return limit;
  }
  
  public void setLimit(double limit) {
    this.limit = limit;
  }
  
  public double getThreshold() {
    return threshold;
  }
  
  public void setThreshold(double threshold) {
    this.threshold = threshold;
  }
  
  public double getMinimumValue() {
    return minimum;
  }
  
  public void setMinimum(double nominalLimit) {
    this.minimum = nominalLimit;
  }
  
  public double getMaximum() {
    return maximum;
  }
  
  public void setMaximum(double maximum) {
    this.maximum = maximum;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public double getTarget() {
    return target;
  }
  
  public void setTarget(double targetLevel) {
    this.target = targetLevel;
  }

  public double getCeiling() {
    return ceiling;
  }
  
  public void setCeiling(double ceiling) {
    this.ceiling = ceiling;
  }
  
  public boolean hasPositiveTarget() {
    return target > 0;
  }

  public boolean hasPositiveCeiling() {
    return ceiling > 0;
  }

  /**
   * True only when threshold is strictly below limit and limit does not exceed UNLIMITED; for
   * example, threshold 5 with limit 10 is true, and with limit 5 it is false.
   */
  public boolean isWithinLimit() {
    return threshold < limit && limit <= UNLIMITED;
  }

}
