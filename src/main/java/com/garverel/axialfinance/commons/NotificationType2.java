/*
 * Lists the notification kinds, each carrying a preference key, a localized message, and a sound
 * file name for Windows and one for Mac. fromAlert maps an alert's type to one of these kinds.
 * play then looks up the key under "notif." in the shared preferences, defaulting to the OS sound
 * from getSound. It passes the chosen name to SoundManager and plays the sound only if one is
 * found. SoundManager finds nothing until its sound list has been loaded, and in that case play
 * does nothing.
 */
package com.garverel.axialfinance.commons;

import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Types de notification, avec leur message et leur son
 */
public enum NotificationType2 implements NotificationSound {

    /**
     * Each message is resolved once, when the enum class initializes, and kept in a final field.
     */
    NOTIF_ALERT_PRIX("alert.prix", Messages.getLocalizedString("lib.warn.price"), "ringout.ogg", "Ping.ogg"),
    NOTIF_ALERT_PRIX_FUTURE("alert.future", Messages.getLocalizedString("lib.warn.price.future"), "gun.ogg", "Basso.ogg"),
    NOTIF_ALERT_VOLUME("alert.volume", Messages.getLocalizedString("lib.warn.volume"), "ringout.ogg", "Ping.ogg"),
    NOTIF_ALERT_VAR("alert.var", Messages.getLocalizedString("lib.warn.var.price"), "ringout.ogg", "Frog.ogg"),
    NOTIF_ALERT_INDIC_SECOND("alert.indicsecond", Messages.getLocalizedString("lib.warn.indic.second"), "gun.ogg", "Blow.ogg"),
    NOTIF_ALERT_RESSUP("alert.ressup", Messages.getLocalizedString("lib.warn.ressup"), "gun.ogg", "Blow.ogg"),
    NOTIF_ALERT_SIGREG("alert.sigreg", Messages.getLocalizedString("lib.warn.sigreg"), "gun.ogg", "Purr.ogg"),
    NOTIF_SEND_ORDER("send.order", Messages.getLocalizedString("lib.warn.send.order"), "gun.ogg", "Glass.ogg"),
    NOTIF_EXEC_ORDER("exec.order", Messages.getLocalizedString("lib.warn.exec.order"), "bing.ogg", "Hero.ogg"),
    NOTIF_DELETE_ORDER("delete.order", Messages.getLocalizedString("lib.warn.cancel.order"), "psitt.ogg", "Submarine.ogg"),;
    private final String key;
    private final String message;
    /**
     * Every Windows name here appears in the built-in Windows list that SoundManager loads.
     */
    private final String windowsSound; // Fichier son Windows
    /**
     * Every Mac name here appears in the built-in Mac list that SoundManager loads.
     */
    private final String macSound; // Fichier son Mac

    private NotificationType2(String key, String message, String windowsSound, String macSound) {
        this.key = key;
        this.message = message;
        this.windowsSound = windowsSound;
        this.macSound = macSound;
    }

    /**
     * Renvoie un code unique pour la notification
     */
    public String getKey() {
        return key;
    }

    /**
     * Renvoie le texte du message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Renvoie le nom du fichier son par défaut
     */
    public String getSound() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return windowsSound;
        } else if (SystemUtils.IS_OS_MAC_OSX) {
            return macSound;
        }
        // Any other OS gets no default sound, so play stays silent unless a preference names one.
        return "";
    }

    /**
     * Renvoie le type de notification adapté à l'alerte donnée
     */
    public static NotificationType2 fromAlert(Alert alert) {

    	// A null alert type makes the switch throw NullPointerException.
    	Alert.AlertType s = alert.getAlertType();

        switch (s) {

	        case PRICE_CROSS:
	            return NOTIF_ALERT_PRIX;

	        case PRICE_REACH:
            	// Only price-reach alerts on futures get the distinct future sound; other stocks
            	// share the plain price notification.
            	if (alert.getStock().isType(SegmentType.FUT)) {
                    return NOTIF_ALERT_PRIX_FUTURE;
                } else {
	            	return NOTIF_ALERT_PRIX;
                }

        	case BID_REACH:
	            return NOTIF_ALERT_PRIX;

        	case ASK_REACH:
	            return NOTIF_ALERT_PRIX;

	        case VOLUME:
	            return NOTIF_ALERT_VOLUME;
            // Variation from close and from open both map to the same notification.
            case VAR_PRIX_ClOSE:
	            return NOTIF_ALERT_VAR;
            case VAR_PRIX_OPEN:
	            return NOTIF_ALERT_VAR;

	        case RES_SUP:
	            return NOTIF_ALERT_RESSUP;

	        // Signal and rule alerts share one notification.
	        case SIGNAL:
	            return NOTIF_ALERT_SIGREG;

	        case REGLE:
	            return NOTIF_ALERT_SIGREG;
	        case INDIC_SECOND:
	            return NOTIF_ALERT_INDIC_SECOND;

	        // Any other type yields null, which callers must check; the three order notifications
	        // are never returned here.
	        default:
	            return null;
        }
    }

    /**
     * Joue le son pour le type de notification courant
     */
    public void play() {
        // The preference key is "notif." plus the key, for example "notif.exec.order"; on Windows
        // with no such preference this gives "bing.ogg".
        String name = ((Configuration) PreferencesStore.getInstance().getDataConfiguration()).getString( "notif." + getKey(), getSound());
        // An empty name, whether stored or from getSound, means no sound.
        if (StringUtils.isNotEmpty(name)) {
            // findSound maps older .wav and .aiff names to their .ogg files, so a stored "gun.wav"
            // plays "gun.ogg".
            SoundFile sound = SoundManager.getInstance().findSound(name);
            if (sound != null) {
                sound.play();
            }
        }
    }
}
