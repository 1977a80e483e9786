/*
 * Computes a two-tier commission on a traded value, with rates given in percent; a disabled
 * instance returns 0. Up to the threshold, the fee is value × rate/100 minus the deduction,
 * floored at zero.
 */
package com.garverel.axialfinance.portfolios.commons;

public class TieredCommission {
  private boolean enabled;
  private double threshold;
  private double rate;
  private double upperRate;
  private double deduction;
  private double cap;
  

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public double getThreshold() {
    return threshold;
  }

  public void setThreshold(double threshold1) {
    threshold = threshold1;
  }

  public double getRate() {
    return rate;
  }

  public void setRate(double rate) {
    this.rate = rate;
  }

  public double getUpperRate() {
    return upperRate;
  }

  public void setUpperRate(double upperRate1) {
    upperRate = upperRate1;
  }

  public double getDeduction() {
    return deduction;
  }

  public void setDeduction(double deduction) {
    this.deduction = deduction;
  }

  public double getCap() {
    return cap;
  }

  public void setCap(double cap) {
    this.cap = cap;
  }

  public double computeFee(double value) {
    if (!enabled) {
      return 0D;
    }
    else if (value <= threshold) {
      return Math.max(0, value * rate/100 - deduction);
    }
    else {
      // Above the threshold, the upper rate applies only to the excess. For example, threshold
      // 1000, rate 1, deduction 2, upperRate 0.5 and value 3000 give 10−2+10 = 18. The cap limits
      // only this branch, and the zero floor applies only to the lower one.
      double fee = threshold * rate/100 - deduction + (value - threshold) * upperRate/100;
      return Math.min(cap, fee);
    }
  }
}
