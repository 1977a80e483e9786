/*
 * Declares one callback that receives a composite instrument together with a language string, a
 * map of component stocks and a boolean invert flag.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.stocksmanager.model.Stock;

import java.util.Map;

public interface ChartObserver {

    void onCompositeChanged(CompositeInstrument composite, String lang, Map<String, Stock> components, boolean invert);
}
