/*
 * Notification channels, each giving a message key such as alert.notif.sound.
 */
package com.garverel.axialfinance.commons;

public enum NotificationType {

	SOUND, ARROW, PAPER, POPUP, EMAIL, SYSTEMTRAY;

	public String getKey() {
		return "alert.notif." + name().toLowerCase();
	}

}
