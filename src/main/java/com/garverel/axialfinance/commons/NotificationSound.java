package com.garverel.axialfinance.commons;

/**
 * Son de notification d'une alerte, vu par les écrans d'alerte ; NotificationType2 en donne les
 * valeurs.
 */
public interface NotificationSound {

    /** Code unique de la notification */
    String getKey();

    /** Texte du message */
    String getMessage();

    /** @return la notification adaptée à l'alerte */
    static NotificationType2 fromAlert(Alert alert) {
        // Delegates to NotificationType2, which decides which notification an alert gets.
        return NotificationType2.fromAlert(alert);
    }
}
