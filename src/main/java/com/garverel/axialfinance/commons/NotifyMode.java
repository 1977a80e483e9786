/*
 * Defines three ways of firing an alert notification, each with an int code and a localized label;
 * fromCode turns a stored code back into its mode.
 */
package com.garverel.axialfinance.commons;

import com.garverel.commun.i18n.Messages;

/**
 * Modes de déclenchement d'une notification d'alerte
 */
public  enum NotifyMode {

	 NOTIFY_ALWAYS  (1,Messages.getLocalizedString("lib.alert.each")),
	 NOTIFY_FIRST_IN_BAR  (2,Messages.getLocalizedString("lib.alert.once")),
	 NOTIFY_AT_CHANGE_BAR  (3, Messages.getLocalizedString("lib.alert.next"))
	;

	 int code;
	 String label;

	 NotifyMode(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Scans the three values; any code other than 1, 2 or 3 returns null.
	 */
	public static NotifyMode fromCode(int code) {
		for  ( NotifyMode n : NotifyMode.values()){
			if (n.code==code)
				return n;
		}
		return null;
	}


}
