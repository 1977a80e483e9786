package com.garverel.axialfinance.graphiques.columns;

import com.garverel.streaming.Recap;

/** Receives a text for a recap */
public interface StockTextSetter {
  /**
   * Sets the given text for the given recap.
   */
  void setText(Recap recap, String text);
}
