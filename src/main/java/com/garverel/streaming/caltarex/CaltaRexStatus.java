package com.garverel.streaming.caltarex;

import com.caltarex.jstandard.beans.quote.Status.STATUS_BYTE_FIVE;
import com.caltarex.jstandard.beans.quote.Status.STATUS_BYTE_FOUR;
import com.caltarex.jstandard.beans.quote.Status.STATUS_BYTE_ONE;
import com.caltarex.jstandard.beans.quote.Status.STATUS_BYTE_SIX;
import com.caltarex.jstandard.beans.quote.Status.STATUS_BYTE_THREE;
import com.caltarex.jstandard.beans.quote.Status.STATUS_BYTE_TWO;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Décode les valeurs du champ Status.
 */
public class CaltaRexStatus {
	
	/** Classes implémentant les champs Status */
	private static final Class<?>[] ENUMS = new Class<?>[] {
		STATUS_BYTE_ONE.class,
		STATUS_BYTE_TWO.class,
		STATUS_BYTE_THREE.class,
		STATUS_BYTE_FOUR.class,
		STATUS_BYTE_FIVE.class,
		STATUS_BYTE_SIX.class
	};
	
	/**
	 * Traduit la valeur char[] d'un champ Status en une liste de valeurs de la classe énumération.
	 * 
	 * @param value Tableau de 6 caractères retourné par le champ Status
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static public Set<Enum<?>> toStatus(char[] value) {
		// Status byte i is decoded with ENUMS[i]. A flag is added when every bit of its mask is
		// set, so a zero mask always matches.
		Set<Enum<?>> status = new LinkedHashSet<>();
		for (int i = 0; i < ENUMS.length; i++) {
			// Errors are caught per byte, so an array shorter than six elements only skips the
			// missing bytes and still returns what was decoded.
			try {
				char s = value[i];
				// The value is read by reflection because each byte has its own enum type. Every
				// enum is expected to have a getValue() that returns a Short.
				Method getValue = ENUMS[i].getMethod("getValue");
				for (Object element : ENUMS[i].getEnumConstants()) {
					int mask = (Short)getValue.invoke(element);
					if ((s & mask) == mask)
						status.add((Enum)element);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	/**
	 * Indique si la donnée est un trade ou un bid-ask
	 * 
	 * @param status Statuts retournés par le serveur caltaRex (champ Status)
	 * @return true si la donnée est un trade, false si c'est un bid/ask
	 */
	static public boolean isTrade(char[] status) {
		return isSet(status, STATUS_BYTE_SIX.WROSRTTRADE);
	}
	
	/**
	 * Indique si un des champs Status spécifique est positionné ou non.
	 * 
	 * @param status Statuts retournés par le serveur caltaRex (champ Status)
	 * @param flag Champ Status
	 * @return true si le champ Status est positionné, false sinon
	 */
	static public boolean isSet(char[] status, STATUS_BYTE_ONE flag) {
		return isSet(status, 1, flag.getValue());
	}
	
	/**
	 * Indique si un des champs Status spécifique est positionné ou non.
	 * 
	 * @param status Statuts retournés par le serveur caltaRex (champ Status)
	 * @param flag Champ Status
	 * @return true si le champ Status est positionné, false sinon
	 */
	static public boolean isSet(char[] status, STATUS_BYTE_TWO flag) {
		return isSet(status, 2, flag.getValue());
	}
	
	/**
	 * Indique si un des champs Status spécifique est positionné ou non.
	 * 
	 * @param status Statuts retournés par le serveur caltaRex (champ Status)
	 * @param flag Champ Status
	 * @return true si le champ Status est positionné, false sinon
	 */
	static public boolean isSet(char[] status, STATUS_BYTE_THREE flag) {
		return isSet(status, 3, flag.getValue());
	}
	
	/**
	 * Indique si un des champs Status spécifique est positionné ou non.
	 * 
	 * @param status Statuts retournés par le serveur caltaRex (champ Status)
	 * @param flag Champ Status
	 * @return true si le champ Status est positionné, false sinon
	 */
	static public boolean isSet(char[] status, STATUS_BYTE_FOUR flag) {
		return isSet(status, 4, flag.getValue());
	}
	
	/**
	 * Indique si un des champs Status spécifique est positionné ou non.
	 * 
	 * @param status Statuts retournés par le serveur caltaRex (champ Status)
	 * @param flag Champ Status
	 * @return true si le champ Status est positionné, false sinon
	 */
	static public boolean isSet(char[] status, STATUS_BYTE_FIVE flag) {
		return isSet(status, 5, flag.getValue());
	}
	
	/**
	 * Indique si un des champs Status spécifique est positionné ou non.
	 * 
	 * @param status Statuts retournés par le serveur caltaRex (champ Status)
	 * @param flag Champ Status
	 * @return true si le champ Status est positionné, false sinon
	 */
	static public boolean isSet(char[] status, STATUS_BYTE_SIX flag) {
		return isSet(status, 6, flag.getValue());
	}
	
	
	/**
	 * Indique si un des champs Status spécifique est positionné ou non.
	 * 
	 * @param status Statuts retournés par le serveur caltaRex (champ Status)
	 * @param i Numéro du tableau de caractères retourné par le champ Status
	 * @param mask Valeur du champ Status
	 * @return true si le champ Status est positionné, false sinon
	 */
	static private boolean isSet(char[] status, int i, int mask) {
		char v = status[i-1];
		return (v & mask) == mask;
	}
	
	
}
