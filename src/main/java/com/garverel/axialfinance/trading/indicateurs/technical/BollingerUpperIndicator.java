/*
 * Exposes the upper band computed by AbstractBollingerBands under the code "BMGH".
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

public class BollingerUpperIndicator extends AbstractBollingerBands {

// --------------------------- CONSTRUCTORS ---------------------------

  public BollingerUpperIndicator() {
  }

// ------------------------ INTERFACE METHODS ------------------------


// --------------------- Interface Indicator ---------------------

  @Override
  public String getCode() {
    return "BMGH";
  }

// -------------------------- PROTECTED METHODS --------------------------

  @Override
  protected double getValue() {
    // Set by computeBands during evaluate; it may be the stored band rather than the fresh one.
    return upperBand;
  }
}
