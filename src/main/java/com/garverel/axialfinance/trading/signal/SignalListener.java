package com.garverel.axialfinance.trading.signal;

/**
 * Auditeur des créations/suppressions de signaux.
 *
 * <p>L'interface {@code SignalListener} est implémentée par les composants
 * affectés par les changements du référentiel des signaux.
 *
 * <p>Les listeners ne sont pas notifiés lorsque des signaux sont chargés
 * au démarrage de l'application.
 *
 * <p>Types d'événements :
 * <ul>
 *   <li>{@link SignalEventType#CREATED} : nouvelle instance créée et stockée.</li>
 *   <li>{@link SignalEventType#TEMPORARY_REMOVED} : suppression de l'enregistrement
 *   précédent avant une modification.</li>
 *   <li>{@link SignalEventType#DELETED} : suppression pure et simple.</li>
 *   <li>{@link SignalEventType#IMPORTED} : signal importé.</li>
 * </ul>
 *
 * @see SignalFactory#notifyListeners
 */
public interface SignalListener {

	
	/**
	 * Listeners are told CREATED both for a new signal and after an update, following
	 * TEMPORARY_REMOVED.
	 */
	public static enum SignalEventType {
		CREATED,
		TEMPORARY_REMOVED,
		DELETED,
		IMPORTED
	}
	
    /**
     * Réception d'un événement sur un signal.
     *
     * @param signal
     *            le signal concerné
     * @param eventType
     *            la nature de l'événement
     * @param source la source de l'événement
     */
    void onSignalEvent(final Signal3 signal, final SignalEventType eventType, final Object source);
}
