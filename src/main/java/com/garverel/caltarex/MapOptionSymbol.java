package com.garverel.caltarex;

import com.garverel.stocksmanager.model.Stock;

import java.util.HashMap;
import java.util.Map;

/**
 * Static class for mapping option code from our system to option code used by
 * caltaRex for options at Euronext.
 * 
 */
public class MapOptionSymbol {

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final Map<String, String> mapEuronextOptions = new HashMap<>();

	// Mapping the option mnemo used by our system and the option mnemo used
	// by caltaRex. See methods getCodeCaltaRexOptionEuronext
	static {
		mapEuronextOptions.put("OMA", "EMA");
		mapEuronextOptions.put("OBM", "EBM");
		mapEuronextOptions.put("OCO", "ECO");
	}

	/**
	 * Returns a code for caltaRex based of the mnemo of the Option.
	 * 
	 * @param option
	 *            An option Stock of the system.
	 * @return code used by caltaRex for this option.
	 */
	public static String getCodeCaltaRexOption(Stock option) {
		// Exchange id 1 is the one whose mnemos get translated; all others pass through.
		return (option.getExchange().getId() == 1)? getCodeCaltaRexOptionEuronext(option.getMnemo()) : option.getMnemo();
	}
	
	/**
	 * Returns a code for caltaRex based of the mnemo of the Option.
	 * 
	 * @param idExchange
	 *            Id of the exchange of the option.
	 * @param mnemo
	 *            Mnemo of the option in the system.
	 * @return code used by caltaRex for this option.
	 */
	public static String getCodeCaltaRexOption(int idExchange, String mnemo) {
		return (idExchange == 1)? getCodeCaltaRexOptionEuronext(mnemo) : mnemo;
	}
	
	
	/**
	 * Unknown mnemos come back as they are, so "OMA" gives "EMA" and "XYZ" gives "XYZ".
	 */
	private static String getCodeCaltaRexOptionEuronext(String mnemo) {
		// Use the map ; otherwise return the mnemo
		String code = mapEuronextOptions.get(mnemo);
		if (code != null) {
			return code;
		} else {
			return mnemo;
		}
	}

}
