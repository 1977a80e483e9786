package com.garverel.axialfinance.commons;

/**
 * Interface d'écoute d'événements.
 *
 */
public interface Listener {

    /**
     * Appel sur la réception d'un événement de progression.
     *
     * @param pe évenement de progression.
     */
    void onData(ProgressEvent pe);

    /**
     * Appel sur la réception d'un événement texte.
     *
     * @param message contenu texte de l'événement.
     */
    default void onText(String message) {
        // Ne rien faire par défaut
    }

    /**
     * Appel sur la réception d'un événement sans contenu.
     */
    default void onSignal() {
        // Ne rien faire par défaut
    }

    /**
     * Appel à la fin du traitement écouté ; par défaut, un événement sans contenu.
     */
    default void onComplete() {
        onSignal();
    }

}
