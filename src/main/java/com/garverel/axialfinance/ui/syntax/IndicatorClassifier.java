package com.garverel.axialfinance.ui.syntax;

import com.garverel.axialfinance.trading.signal.FunctionListPanel.FunctionEntry;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

import java.util.List;

/**
 * Classifies words by matching them against indicator codes and
 * function names.
 */
public class IndicatorClassifier implements StyleIndex
{
	
	private List<Indicateur> indicators;
	private List<FunctionEntry> symbols;

	public IndicatorClassifier(List<Indicateur> indicators, List<FunctionEntry> symbols) {
		this.indicators = indicators;
		this.symbols = symbols;
	}
	
    /**
     * Part of StyleIndex interface.  Returns the style index given a
     * word delimited by token boundaries.  
     *
     * <P>This implementation check if the word is in the "function" category
     *
     * @param word The text between the token boundaries
     * @return The style index.
     */
    @Override
    public int indexOfStyle(String word) {
    	if (word == null) {
    		return 13;
    	}
    	// One-character words always get style 13.
    	if (word.length() > 1) {
    		if (indicators != null) {
    			// Exact, case-sensitive match against indicator codes, then function names; either
    			// gives style 21. Null lists are skipped.
    			for (Indicateur l : indicators) {
    				if (l.getCode().equals(word)) {
    					return 21;
    				}
    			}
    		}
    		if (symbols != null) {
    			for (FunctionEntry l : symbols) {
    				if (l.getName().equals(word)) {
    					return 21;
    				}
    			}
    		}
    		return 13;
	    }
	    return 13;
	}
	
 }
