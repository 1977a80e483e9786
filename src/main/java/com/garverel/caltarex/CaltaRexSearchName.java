/*
 * Returns a search name for a product mnemonic within a segment, from a static two-level table
 * keyed by segment id, then mnemonic. The table is built on the first call.
 */
package com.garverel.caltarex;

import java.util.HashMap;
import java.util.Map;

public class CaltaRexSearchName {

	private static Map<Integer, Map<String, String>> mapSearchName;

	public static String getSearchName(int idSegment, String mnemo) {
		if (mapSearchName == null) {
			init();
		}
		// An unknown segment or mnemonic returns null. For example, getSearchName(233, "I") gives
		// "EURIBOR", while getSearchName(232, "C") gives null because "C" exists only under 231.
		Map<String, String> mapSegment = mapSearchName.get(idSegment);
		if (mapSegment != null) {
			return mapSegment.get(mnemo);
		} else {
			return null;
		}
	}

	private static void init() {
		mapSearchName = new HashMap<Integer, Map<String, String>>();
		
		int idSegment = 231;
		Map<String, String> mapSegment = new HashMap<String, String>();
		mapSegment.put("C", "COCOA");
		mapSegment.put("CS", "SUGAR");
		mapSegment.put("T", "WHEAT");
		// Two mnemonics may share a name here: "CS" and "W" both map to "SUGAR".
		mapSegment.put("W", "SUGAR");
		mapSearchName.put(idSegment, mapSegment);
		
		
		idSegment = 232;
		mapSegment = new HashMap<String, String>();
		mapSegment.put("GAS", "LS GAS OIL");
		mapSearchName.put(idSegment, mapSegment);
		
		
		idSegment = 233;
		mapSegment = new HashMap<String, String>();
		mapSegment.put("S", "EUROSWISS");
		mapSegment.put("I", "EURIBOR");
		mapSegment.put("L", "STERLING");		
		mapSearchName.put(idSegment, mapSegment);

	}
}
